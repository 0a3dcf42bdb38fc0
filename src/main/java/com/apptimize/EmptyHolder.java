/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.apptimize;

class EmptyHolder {
}
