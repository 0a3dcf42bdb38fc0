/*
 * Registers two integer value bindings for NumberPicker with a ViewBindingResolver. Each binding
 * pairs a name from the decoded string table with the numeric value cache, an IntegerConverter and
 * an int property accessor on NumberPicker.
 */
package com.apptimize;

import android.widget.NumberPicker;

public class NumberPickerBindings
{
  private static final String[] strings;

  // XOR-decodes the string table
  static
  {
    final String[] encoded = { "", "", "", "" };
    final int[] key = { 33, 118, 85, 104, 19 };
    strings = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      while (i < chars.length)
      {
        chars[i] = (char) (chars[i] ^ key[i % 5]);
        i++;
      }
      strings[n] = new String(chars).intern();
    }
  }

    public static void register(final ViewBindingResolver resolver)
    {
        // Both registrations follow the same pattern and differ only in the binding name and the
        // property name passed to the accessor.
        resolver.registerAndBind(ValueBinding.create(strings[3], ValueCache.NUMERIC,
                                                new IntegerConverter(),
                                                PropertyAccessor.forProperty(NumberPicker.class, int.class, strings[2])));

        resolver.registerAndBind(ValueBinding.create(strings[1], ValueCache.NUMERIC,
                                                new IntegerConverter(),
                                                PropertyAccessor.forProperty(NumberPicker.class, int.class, strings[0])));
    }
}
