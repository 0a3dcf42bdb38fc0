package com.apptimize;

public class IntegerConverter implements ValueConverter<Number, Integer> {
    @Override
    public Number toNumber(Integer integer) {
        return integer;
    }

    @Override
    public Integer toInteger(Number number) {
        return number.intValue();
    }

    @Override
    public Class<Number> getNumberClass() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerClass() {
        return Integer.class;
    }
}
