package com.apptimize;

/**
 * Visitor with one method per visited data type.
 */
public interface DataVisitor {
    public boolean visit(ConstantData data);

    public boolean visit(StringData data);

    public boolean visit(ArrayData data);

    public boolean visit(TaggedData data);

    public boolean visit(UnionData data);

    public boolean visit(RecordData data);

    public boolean visit(SetData data);

    public boolean visit(WrappedData data);
}
