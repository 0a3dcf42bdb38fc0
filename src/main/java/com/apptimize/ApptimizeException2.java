package com.apptimize;

public class ApptimizeException2 extends RuntimeException {

    public ApptimizeException2() {
        super();
    }

    public ApptimizeException2(Throwable thr) {
        super(thr);
    }
}
