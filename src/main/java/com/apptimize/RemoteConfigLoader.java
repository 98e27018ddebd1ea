/*
 * Holds the current remote configuration snapshot, re-stamped with this loader's key on every
 * assignment, and reports changes to it. update rebuilds the snapshot with the key, notifies the
 * listener and then posts through a method bound on the SDK dispatcher at construction. reload
 * resets the state and goes through update. checksum hashes the snapshot's JSON form as a map, and
 * the public accessors are synchronized on the instance.
 */
package com.apptimize;

import org.json.JSONException;

public class RemoteConfigLoader implements Refreshable {
   private static final String TAG = RemoteConfigLoader.class.getSimpleName();
   /**
    * Filled once by the static block; indices 0 to 3 are read by update, setListener, the binder
    * call and the constructor's error log.
    */
   private static final String[] strings;
   private String key;
   private ConfigSnapshot config;
   private ConfigChangeListener listener;
   private BoundMethod uploader;
   private SdkComponents context;

   static {
      String[] encoded = {"", "", "", ""};
      // The output array keeps the input's length and order, so index positions stay stable.
      String[] decoded = new String[encoded.length];
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int pos = 0;
         // each character is XOR-ed with a repeating five-value mask
         while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
               case 0:
                  mask = 98;
                  break;
               case 1:
                  mask = 107;
                  break;
               case 2:
                  mask = 44;
                  break;
               case 3:
                  mask = 85;
                  break;
               default:
                  mask = 6;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
         }
         decoded[index] = new String(chars).intern();
      }
      strings = decoded;
   }

   public RemoteConfigLoader(SdkComponents applicationConfig, String configKey) {
      this.context = applicationConfig;
      this.key = configKey;
      // Starts from the default snapshot, so config is set before any update arrives.
      ConfigBuilder builder = new ConfigBuilder(ConfigSnapshot.DEFAULT);
      builder.setKey(this.key);
      this.config = builder.build();

      try {
         // If the method cannot be found, the error is logged and uploader stays null.
         this.uploader = (new MethodBinder(this)).bind(strings[2], RemoteConfigLoader.class.getDeclaredMethod("", ConfigSnapshot.class)).build(applicationConfig.getDispatcher());
      } catch (NoSuchMethodException error) {
         Logger.errorAlwaysThrowable(TAG, strings[3], error);
      }

   }

   @Override
   public long checksum() {
      try {
         // Converting to JSON can fail; the failure is then reported and 0 is returned, so callers
         // get 0 instead of an exception.
         return StateChecksums.checksumOfMap(JsonUtils.toMap(this.config.toJson()));
      } catch (JSONException error) {
         this.context.getErrorReporter().report(ErrorCode.CONFIG_CHECKSUM_FAILED, error);
         return 0L;
      }
   }

   @Override
   public void flushPending() {
   }

   @Override
   public void push() {
   }

   @Override
   public void refresh() {
   }

   /**
    * Copies the current snapshot, sets its state to RESET and applies it through update, so the
    * listener and the post run as they do for any other change.
    */
   public synchronized void reload() {
      ConfigBuilder builder = new ConfigBuilder(this.config);
      builder.setState(ConfigSnapshot.RESET);
      builder.setKey(this.key);
      this.update(builder.build());
   }

   /**
    * The listener runs before the post. The posted argument is the snapshot passed in, while
    * checksum() reflects the key-stamped copy stored here.
    */
   public synchronized void update(ConfigSnapshot config) {
      ConfigBuilder builder = new ConfigBuilder(config);
      builder.setKey(this.key);
      this.config = builder.build();
      if(this.listener != null) {
         this.listener.onConfigChanged();
      }

      this.uploader.post(strings[0], this.checksum(), new Object[]{config});
   }

   public synchronized ConfigSnapshot getConfig() {
      return this.config;
   }

   /**
    * Replacing an existing listener logs an error but still replaces it, and only one listener is
    * kept.
    */
   public synchronized void setListener(ConfigChangeListener listener) {
      if(this.listener != null) {
         Logger.error(TAG, strings[1]);
      }

      this.listener = listener;
   }
}
