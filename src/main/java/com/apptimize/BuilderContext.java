package com.apptimize;

import java.io.Serializable;

/**
 * The client data a {@link RequestBuilder} carries along with it. Builders are serializable, so this is too.
 */
public final class BuilderContext implements Serializable {
    private static final long serialVersionUID = 0L;
}
