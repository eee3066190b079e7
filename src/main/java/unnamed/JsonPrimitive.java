/*
 * Wraps one JSON scalar, held as a String, a Number or a Boolean; a Character is stored as a
 * one-character String. The getters convert between these forms, for example reading a number from
 * a string. equals and hashCode compare whole-number types by their long value and other numbers
 * by their double value, so Integer 1 equals Long 1. Integer 1 also equals Double 1.0, though the
 * two hash differently. Every constructor goes through setValue, which rejects types outside the
 * supported set.
 */
package unnamed;

import java.math.BigInteger;

public final class JsonPrimitive
  extends JsonElement
{
  /**
   * Values arrive boxed, so a runtime class can only match the wrapper entries here, never the
   * primitive class objects.
   */
  private static final Class<?>[] supportedTypes = { Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class };
  private Object value;
  
  public JsonPrimitive(Boolean paramBoolean)
  {
    setValue(paramBoolean);
  }
  
  public JsonPrimitive(Number paramNumber)
  {
    setValue(paramNumber);
  }
  
  JsonPrimitive(Object paramObject)
  {
    setValue(paramObject);
  }
  
  public JsonPrimitive(String paramString)
  {
    setValue(paramString);
  }
  
  // True when the held value is a whole-number type
  private static boolean isIntegral(JsonPrimitive paramJsonPrimitive)
  {
    // BigInteger counts as integral; BigDecimal, Float and Double do not.
    if ((paramJsonPrimitive.value instanceof Number))
    {
      Number localNumber = (Number)paramJsonPrimitive.value;
      return ((localNumber instanceof BigInteger)) || ((localNumber instanceof Long)) || ((localNumber instanceof Integer)) || ((localNumber instanceof Short)) || ((localNumber instanceof Byte));
    }
    return false;
  }
  
  private static boolean isSupportedType(Object paramObject)
  {
    // Strings are accepted at once. For anything else the loop scans the whole table, even after a
    // match, and returns whether any entry was assignable.
    boolean bool = paramObject instanceof String;
    boolean bool1 = false;
    if (!bool)
    {
      Class localClass = paramObject.getClass();
      Class[] arrayOfClass = supportedTypes;
      int i = arrayOfClass.length;
      int j = 0;
      for (;;)
      {
        if (j < i)
        {
          if (arrayOfClass[j].isAssignableFrom(localClass)) {
            bool1 = true;
          }
        }
        else {
          return bool1;
        }
        j++;
      }
    }
    return true;
  }
  
  @Override
  final Boolean getAsBooleanObject()
  {
    // Throws ClassCastException unless the value is a Boolean; getAsString calls it only after
    // checking isBoolean.
    return (Boolean)this.value;
  }
  
  @Override
  public final Number getAsNumber()
  {
    if ((this.value instanceof String)) {
      // A string value is wrapped in a StringNumber, so a String primitive still answers
      // getAsNumber.
      return new StringNumber((String)this.value);
    }
    return (Number)this.value;
  }
  
  @Override
  public final String getAsString()
  {
    if (isNumber()) {
      return getAsNumber().toString();
    }
    if (isBoolean()) {
      return getAsBooleanObject().toString();
    }
    return (String)this.value;
  }
  
  @Override
  public final double getAsDouble()
  {
    if (isNumber()) {
      return getAsNumber().doubleValue();
    }
    // A string is parsed, so "2.5" gives 2.5. A non-numeric string, or a Boolean (read as "true"
    // or "false"), throws NumberFormatException.
    return Double.parseDouble(getAsString());
  }
  
  @Override
  public final long getAsLong()
  {
    if (isNumber()) {
      return getAsNumber().longValue();
    }
    // Long.parseLong rejects a string such as "2.5", which getAsDouble would accept.
    return Long.parseLong(getAsString());
  }
  
  @Override
  public final int getAsInt()
  {
    if (isNumber()) {
      // intValue truncates: Double 2.9 gives 2, and a Long outside the int range wraps.
      return getAsNumber().intValue();
    }
    return Integer.parseInt(getAsString());
  }
  
  @Override
  public final boolean getAsBoolean()
  {
    if (isBoolean()) {
      return getAsBooleanObject().booleanValue();
    }
    // parseBoolean ignores case, so "TRUE" gives true and any other text gives false. A number
    // such as 1 becomes "1" and therefore false.
    return Boolean.parseBoolean(getAsString());
  }
  
  @Override
  public final int hashCode()
  {
    if (this.value == null) {
      // Constant hash for a null value, matching equals, which treats two null values as equal.
      return 31;
    }
    if (isIntegral(this))
    {
      long l1 = getAsNumber().longValue();
      // Folds the high and low 32 bits together. Integer 5 and Long 5 therefore hash alike,
      // matching the long comparison in equals.
      return (int)(l1 ^ l1 >>> 32);
    }
    if ((this.value instanceof Number))
    {
      // Non-integral numbers hash from their double bits, the same value equals compares them by.
      long l2 = Double.doubleToLongBits(getAsNumber().doubleValue());
      return (int)(l2 ^ l2 >>> 32);
    }
    return this.value.hashCode();
  }
  
  public final boolean isNumber()
  {
    return this.value instanceof Number;
  }
  
  public final boolean isString()
  {
    return this.value instanceof String;
  }
  
  public final boolean isBoolean()
  {
    return this.value instanceof Boolean;
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    if (this != paramObject)
    {
      if ((paramObject == null) || (getClass() != paramObject.getClass())) {
        return false;
      }
      JsonPrimitive localJsonPrimitive = (JsonPrimitive)paramObject;
      if (this.value == null)
      {
        if (localJsonPrimitive.value != null) {
          return false;
        }
      }
      else if ((isIntegral(this)) && (isIntegral(localJsonPrimitive)))
      {
        // Both sides are whole-number types: BigInteger, Long, Integer, Short or Byte. longValue
        // keeps only the low 64 bits of a larger BigInteger.
        if (getAsNumber().longValue() != localJsonPrimitive.getAsNumber().longValue()) {
          return false;
        }
      }
      else
      {
        if ((this.value instanceof Number) && (localJsonPrimitive.value instanceof Number))
        {
          double d1 = getAsNumber().doubleValue();
          double d2 = localJsonPrimitive.getAsNumber().doubleValue();
          // Unlike ==, two NaN values count as equal here.
          return (d1 == d2) || ((Double.isNaN(d1)) && (Double.isNaN(d2)));
        }
        // Mixed kinds fall through to Object.equals, so String "1" and Integer 1 are unequal.
        return this.value.equals(localJsonPrimitive.value);
      }
    }
    return true;
  }
  
  final void setValue(Object paramObject)
  {
    boolean bool1 = paramObject instanceof Character;
    boolean bool2 = false;
    if (bool1) {
      // Character 'a' is stored as "a", so afterwards isString is true and isNumber is false.
      this.value = String.valueOf(((Character)paramObject).charValue());
      return;
    }
    if (((paramObject instanceof Number)) || (isSupportedType(paramObject))) {
      bool2 = true;
    }
    // Any Number, String or boxed scalar passes. A null argument fails earlier, at getClass inside
    // isSupportedType, with a NullPointerException.
    Preconditions.checkArgument(bool2);
    this.value = paramObject;
  }
}
