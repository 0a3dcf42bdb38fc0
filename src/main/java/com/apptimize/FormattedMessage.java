/*
 * Defers String.format until toString, so a message is formatted only when it is actually turned
 * into text.
 */
package com.apptimize;

class FormattedMessage {
  private String format;
  private Object[] args;
  public FormattedMessage(String messageFormat, Object[] messageArgs) {
    format = messageFormat;
    args = messageArgs;
  }

  @Override
  public String toString() {
    return String.format(format, args);
  }
}
