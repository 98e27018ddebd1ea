/*
 * Filter chain that first resolves a group key and a value key through the variant resolver, and
 * rejects the state with a log message when no id comes back. The inherited chain check runs only
 * when resolution succeeds. The resolved id sits in cachedId only while acceptsState runs and is
 * restored afterwards, and the spec and event checks accept every input.
 */
package com.apptimize;

class VariantCondition extends FilterChain
{
    private final String groupKey;
    private final String valueKey;
    private Integer cachedId;
    private static final String message;
    
    public VariantCondition(final String groupKey, final String valueKey, final Visitor visitor) {
        super(visitor);
        this.cachedId = null;
        this.groupKey = groupKey;
        this.valueKey = valueKey;
    }
    
    @Override
    public boolean acceptsState(final VariantResolver resolver) {
        // Saves the previous id so the finally block restores it on every exit path, exceptions
        // included.
        final Integer cachedId = this.cachedId;
        try {
            this.cachedId = resolver.resolve(this.groupKey, this.valueKey);
            if (this.cachedId == null) {
                Logger.debugAlways(TestRunner.LOG_TAG, VariantCondition.message);
                return false;
            }
            // The inherited check runs while cachedId still holds the freshly resolved id.
            if (!super.acceptsState(resolver)) {
                return false;
            }
        }
        finally {
            this.cachedId = cachedId;
        }
        return true;
    }
    
    @Override
    public boolean accepts(final ExperimentSpec spec) {
        return true;
    }
    
    @Override
    public boolean acceptsEvent(final RuleEvent event) {
        return true;
    }
    
    static {
        final char[] chars = "".toCharArray();
        int pos = 0;
        // each character is XOR-ed with a repeating five-value mask
        while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 27;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        message = new String(chars).intern();
    }
}
