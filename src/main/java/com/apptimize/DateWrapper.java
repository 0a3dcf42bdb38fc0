package com.apptimize;

import java.util.Date;

/** A Date made from a boxed millisecond count. */
class DateWrapper extends Date {
    DateWrapper(Long milliseconds) {
        super(milliseconds);
    }
}
