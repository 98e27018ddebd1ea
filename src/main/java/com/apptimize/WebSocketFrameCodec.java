package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.util.Arrays;
import java.util.List;

public class WebSocketFrameCodec {
   private SocketConnection listener;
   private boolean maskOutgoing = true;
   private int readState;
   private boolean finalFrame;
   private boolean incomingMasked;
   private int opcode;
   private int extLengthSize;
   private byte[] maskKey;
   private int payloadLength;
   private byte[] payload;
   private int fragmentOpcode;
   private boolean closed;
   private ByteArrayOutputStream buffer;
   private static final List<Integer> validOpcodes;
   private static final List<Integer> controlOpcodes;
   private static final String[] strings;

   public WebSocketFrameCodec(SocketConnection listener) {
      this.maskKey = new byte[0];
      this.payload = new byte[0];
      this.closed = false;
      this.buffer = new ByteArrayOutputStream();
      this.listener = listener;
   }

   private static byte[] applyMask(byte[] data, byte[] mask, int dataOffset) {
      try {
         if (mask.length == 0) {
            return data;
         }
      } catch (RuntimeException e) {
         throw e;
      }

      try {
         for(int i = 0; i < data.length - dataOffset; ++i) {
            data[dataOffset + i] = (byte)(data[dataOffset + i] ^ mask[i % 4]);
         }

         return data;
      } catch (RuntimeException e) {
         throw e;
      }
   }

   public void parse(ReadFullyInputStream buffer) {
      try {
         while(true) {
            if (buffer.available() == -1) {
               this.listener.getListener().onDisconnect(0, strings[3]);
               return;
            }

            switch(this.readState) {
               case 0:
                  this.parseHeader(buffer.readByte());
                  break;
               case 1:
                  this.parseLength(buffer.readByte());
                  break;
               case 2:
                  this.readLength(buffer.readBytes(this.extLengthSize));
                  break;
               case 3:
                  this.maskKey = buffer.readBytes(4);
                  this.readState = 4;
                  break;
               case 4:
                  this.payload = buffer.readBytes(this.payloadLength);
                  this.dispatch();
                  this.readState = 0;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private void parseHeader(byte headerByte) {
      try {
         boolean rsv1;
         boolean rsv2;
         boolean rsv3;
         try {
            rsv1 = (headerByte & 64) == 64;
            rsv2 = (headerByte & 32) == 32;
            rsv3 = (headerByte & 16) == 16;
         } catch (RuntimeException e) {
            throw e;
         }

         try {
            if (rsv1 || rsv2 || rsv3) {
               throw new ProtocolException(strings[6]);
            }
         } catch (RuntimeException e) {
            throw e;
         }

         try {
            this.finalFrame = (headerByte & 128) == 128;
            this.opcode = headerByte & 15;
            this.maskKey = new byte[0];
            this.payload = new byte[0];
            if (!validOpcodes.contains(this.opcode)) {
               throw new ProtocolException(strings[7]);
            }
         } catch (RuntimeException e) {
            throw e;
         }

         try {
            if (!controlOpcodes.contains(this.opcode) && !this.finalFrame) {
               throw new ProtocolException(strings[5]);
            } else {
               this.readState = 1;
            }
         } catch (RuntimeException e) {
            throw e;
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private void parseLength(byte lengthByte) {
      try {
         this.incomingMasked = (lengthByte & 128) == 128;
         this.payloadLength = lengthByte & 127;
         if (this.payloadLength >= 0 && this.payloadLength <= 125) {
            this.readState = this.incomingMasked ? 3 : 4;
         } else {
            this.extLengthSize = this.payloadLength == 126 ? 2 : 8;
            this.readState = 2;
         }
      } catch (RuntimeException e) {
         throw e;
      }
   }

   private void readLength(byte[] lengthBytes) {
      this.payloadLength = this.decodeLength(lengthBytes);
      this.readState = this.incomingMasked ? 3 : 4;
   }

   public byte[] encodeBinary(byte[] data) {
      return this.encodeFrame(data, 2, -1);
   }

   private byte[] encodeFrame(byte[] data, int opcode, int code) {
      return this.buildFrame(data, opcode, code);
   }

   private byte[] buildFrame(Object data, int opcode, int code) {
      try {
         if (this.closed) {
            return null;
         }
      } catch (RuntimeException e) {
         throw e;
      }

      byte[] messageBytes;
      try {
         if (data instanceof String) {
            messageBytes = this.encodeText((String)data);
         } else {
            messageBytes = (byte[])data;
         }
      } catch (RuntimeException e) {
         throw e;
      }

      int codeSize = code > 0 ? 2 : 0;
      int length = messageBytes.length + codeSize;

      int headerSize;
      int frameHeaderSize;
      try {
         headerSize = length <= 125 ? 2 : (length <= 65535 ? 4 : 10);
         frameHeaderSize = headerSize + (this.maskOutgoing ? 4 : 0);
      } catch (RuntimeException e) {
         throw e;
      }

      int maskFlag;
      try {
         maskFlag = this.maskOutgoing ? 128 : 0;
      } catch (RuntimeException e) {
         throw e;
      }

      byte[] frame = new byte[length + frameHeaderSize];
      frame[0] = (byte)(-128 | (byte)opcode);
      if (length <= 125) {
         frame[1] = (byte)(maskFlag | length);
      } else if (length <= 65535) {
         frame[1] = (byte)(maskFlag | 126);
         frame[2] = (byte)((int) Math.floor((double)(length / 256)));
         frame[3] = (byte)(length & 255);
      } else {
         frame[1] = (byte)(maskFlag | 127);
         frame[2] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 56.0D))&255);
         frame[3] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 48.0D))&255);
         frame[4] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 40.0D))&255);
         frame[5] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 32.0D))&255);
         frame[6] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 24.0D))&255);
         frame[7] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 16.0D))&255);
         frame[8] = (byte)((int)Math.floor((double)length / Math.pow(2.0D, 8.0D))&255);
         frame[9] = (byte)(length & 255);
      }

      try {
         if (code > 0) {
            frame[frameHeaderSize] = (byte)((int)Math.floor((double)(code / 256))&255);
            frame[frameHeaderSize + 1] = (byte)(code & 255);
         }
      } catch (RuntimeException e) {
         throw e;
      }

      System.arraycopy(messageBytes, 0, frame, frameHeaderSize + codeSize, messageBytes.length);
      if (this.maskOutgoing) {
         byte[] maskBytes = new byte[]{(byte)((int)Math.floor(Math.random() * 256.0D)), (byte)((int)Math.floor(Math.random() * 256.0D)), (byte)((int)Math.floor(Math.random() * 256.0D)), (byte)((int)Math.floor(Math.random() * 256.0D))};
         System.arraycopy(maskBytes, 0, frame, headerSize, maskBytes.length);
         frame = applyMask(frame, maskBytes, frameHeaderSize);
      }

      return frame;
   }

   private void dispatch() {
      try {
         byte[] data = applyMask(this.payload, this.maskKey, 0);
         switch(this.opcode) {
            case 0:
               if (this.fragmentOpcode == 0) {
                  throw new ProtocolException(strings[9]);
               }

               this.buffer.write(data);
               if (this.finalFrame) {
                  byte[] messageData = this.buffer.toByteArray();
                  if (this.fragmentOpcode == 1) {
                     this.listener.getListener().onMessage(this.decodeText(messageData));
                  } else {
                     this.listener.getListener().onMessage(messageData);
                  }

                  this.reset();
               }
               break;
            case 1:
               if (this.finalFrame) {
                  String text = this.decodeText(data);
                  this.listener.getListener().onMessage(text);
                  break;
               }

               this.fragmentOpcode = 1;
               this.buffer.write(data);
               break;
            case 2:
               if (this.finalFrame) {
                  this.listener.getListener().onMessage(data);
                  break;
               }

               this.fragmentOpcode = 2;
               this.buffer.write(data);
               break;
            case 8:
               int code = 0;
               if (data.length >= 2) {
                  code = 256 * (data[0] & 255) + (data[1] & 255);
               }

               String reason = null;
               if (data.length > 2) {
                  reason = this.decodeText(this.copyFrom(data, 2));
               }

               this.listener.getListener().onDisconnect(code, reason);
               break;
            case 9:
               if (data.length > 125) {
                  throw new ProtocolException(strings[8]);
               }

               byte[] pong = this.encodeFrame(data, 10, -1);
               this.listener.sendFrame(pong);
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private void reset() {
      this.fragmentOpcode = 0;
      this.buffer.reset();
   }

   private String decodeText(byte[] bytes) {
      try {
         return new String(bytes, strings[2]);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   private byte[] encodeText(String text) {
      try {
         return text.getBytes(strings[0]);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   private int decodeLength(byte[] lengthBytes) {
      try {
         long length = readUnsigned(lengthBytes, 0, lengthBytes.length);

         try {
            if (length >= 0L && length <= Integer.MAX_VALUE) {
               return (int)length;
            }
         } catch (RuntimeException e) {
            throw e;
         }

         throw new ProtocolException(strings[4] + length);
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   private static byte[] copyRange(byte[] from, int start, int end) {
      try {
         if (start > end) {
            throw new IllegalArgumentException();
         }
      } catch (RuntimeException e) {
         throw e;
      }

      int originalLength = from.length;

      try {
         if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
         }
      } catch (RuntimeException e) {
         throw e;
      }

      int newLength = end - start;
      int copyLength = Math.min(newLength, originalLength - start);
      byte[] copy = new byte[newLength];
      System.arraycopy(from, start, copy, 0, copyLength);
      return copy;
   }

   private byte[] copyFrom(byte[] from, int start) {
      return copyRange(from, start, from.length);
   }

   private static long readUnsigned(byte[] data, int start, int length) {
      try {
         if (data.length < length) {
            throw new IllegalArgumentException(strings[1]);
         }
      } catch (RuntimeException e) {
         throw e;
      }

      long result = 0L;

      for(int i = 0; i < length; ++i) {
         result += (long)((data[i + start] & 255) << (length - 1 - i) * 8);
      }

      return result;
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // XORs each character with a five-entry key cycled by position
   private static String decrypt(String encrypted) {
      char[] chars = encrypted.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 123;
               break;
            case 1:
               key = 49;
               break;
            case 2:
               key = 34;
               break;
            case 3:
               key = 52;
               break;
            default:
               key = 77;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      String[] tmpStrings = new String[10];
      tmpStrings[3] = decrypt("5 cABv\u001A=A]");
      tmpStrings[9] = decrypt("?\u001A= L}v\u000Eg]BBt@%A");
      tmpStrings[8] = decrypt("6TcQmm\trcr>%\u0001dW-F0F");
      tmpStrings[4] = decrypt("/\u0001d\the([d\u0004r3oE\u001A31cl\u0016");
      tmpStrings[7] = decrypt("E<+z`S%5)]c?6X");
      tmpStrings[6] = decrypt("\u000E&\tv\u001C<");
      tmpStrings[1] = decrypt("*MV\u000EsWU");
      tmpStrings[0] = decrypt(">\u0015Vg\b");
      tmpStrings[2] = decrypt("\u0007\bQ¸¦\u0005\u0002̧²ÑoÛ¯\u007F");
      tmpStrings[5] = decrypt("\bH&\u001auxT ,}a\u0017mdC>'( D+UY");
      strings = tmpStrings;
      validOpcodes = Arrays.asList(0, 1, 2, 8, 9, 10);
      controlOpcodes = Arrays.asList(0, 1, 2);
   }
}
