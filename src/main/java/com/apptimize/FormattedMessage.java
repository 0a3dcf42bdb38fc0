package com.apptimize;

class FormattedMessage {
  private String format;
  private Object[] args;
  public FormattedMessage(String s, Object[] o) {
    format = s;
    args = o;
  }

  @Override
  public String toString() {
    return String.format(format, args);
  }
}
