package com.apptimize;

/**
 * Provides convenience methods for obtaining cached property accessors,
 * kept in a {@link BoundedCache}.
 */
public class PropertyCache
{
    /**
     * Get a cached AttributeMap without an integer parameter.
     * Will create and add the AttributeMap to the cache if one with the given key does not exist.
     * @param name the name of the property
     * @param type property Type
     * @param cls Class on which to look for the property
     * @return the cached AttributeMap for the given key
     */
    public static AttributeMap create(final String name, final Class<?> type, final Class<?> cls)
    {
        return getOrCreate(name, type, cls, null);
    }

    /**
     * Get a cached AttributeMap for the given name, classes and parameter.
     * Will create and add the AttributeMap to the cache if one with the given key does not exist.
     * @param name the name of the property
     * @param type property Type
     * @param cls Class on which to look for the property
     * @param parameter an integer argument that is part of the key
     * @return the cached AttributeMap for the given key
     */
    public static AttributeMap getOrCreate(final String name, final Class<?> type, final Class<?> cls, final Integer parameter)
    {
        if (name == null)
        {
            throw new IllegalStateException(STRINGS[1]);
        }
        if (type == null)
        {
            throw new IllegalStateException(STRINGS[0]);
        }

        final TypeKey key = new TypeKey(name, type, cls, parameter);
        AttributeMap entry = cache.get(key);
        if (entry == null)
        {
            entry = new AttributeMap(new PropertyLookup(name, type, cls, parameter));
            cache.put(key, entry);
        }
        return entry;
    }

    ////// Private //////

    private static final BoundedCache<TypeKey, AttributeMap> cache = new BoundedCache(10000);

    static
    {
        final String[] strings = new String[2];
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        decode:
        while (true)
        {
            final int currentCase = nextCase;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int pos = 0;
            final int limit = length;
            int state;
            if (length == 1)
            {
                state = 0;
            }
            else
            {
                state = 1;
            }
            while (true)
            {
                if (state == 0)
                {
                    int at = pos;
                    while (true)
                    {
                        final char ch = chars[at];
                        int key;
                        switch (pos % 5)
                        {
                            case 0:
                                key = 66;
                                break;
                            case 1:
                                key = 52;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 38;
                                break;
                            default:
                                key = 23;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0)
                        {
                            break;
                        }
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos)
                {
                    final String decoded = new String(chars).intern();
                    switch (currentCase)
                    {
                        case 0:
                            strings[index] = decoded;
                            STRINGS = strings;
                            break decode;
                        default:
                            strings[index] = decoded;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    private static final String[] STRINGS;
}
