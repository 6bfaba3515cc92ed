/*
 * Base for log formats: subclasses build the text before, after and for each message; getSettings
 * reads the printer's builder, so setPrinter must come first.
 */
package com.orhanobut.logger;

public abstract class PrintStyle {
  private LogPrinter printer;

  protected abstract String beforePrint();

  protected abstract String afterPrint();
public void setPrinter(LogPrinter printer){
    this.printer=printer;
}
public LogBuilder getSettings(){
   return printer.getLogBuilder();
}
public LogPrinter getPrinter(){
    return this.printer;
}
  /**
   * 打印日志，具体格式由子类实现
   */
  protected abstract String printLog(String msg, int level, int index);
}
