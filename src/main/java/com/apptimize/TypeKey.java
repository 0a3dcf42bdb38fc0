/*
 * Value key built from a name, a source type, a target type and a version, so it can be used in
 * hash-based collections. equals compares all four fields and counts two nulls as equal, and
 * hashCode mixes the same four fields.
 */
package com.apptimize;

class TypeKey {

    private final Class<?> fromType;
    private final Class<?> toType;
    private final String name;
    private final Integer version;

    public TypeKey(String name, Class<?> typeFrom, Class<?> typeTo, Integer version) {
        this.name = name;
        this.fromType = typeFrom;
        this.toType = typeTo;
        this.version = version;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Comparing getClass means an instance of a subclass never equals a plain TypeKey.
        if (other == null || getClass() != other.getClass()) return false;

        TypeKey typeKey = (TypeKey) other;

        if (name != null ? !name.equals(typeKey.name) : typeKey.name != null) return false;
        if (fromType != null ? !fromType.equals(typeKey.fromType) : typeKey.fromType != null)
            return false;
        if (version != null ? !version.equals(typeKey.version) : typeKey.version != null) return false;
        return !(toType != null ? !toType.equals(typeKey.toType) : typeKey.toType != null);

    }

    @Override
    public int hashCode() {
        // Each field is folded in with its own multiplier. With every field null except a version
        // of 2, the steps give 0, 0, 0 and then 41*0+2 = 2.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (fromType != null ? fromType.hashCode() : 0);
        result = 37 * result + (toType != null ? toType.hashCode() : 0);
        result = 41 * result + (version != null ? version.hashCode() : 0);
        return result;
    }
}
