/*
 * Records one start or end tag (mark) spanning trunk ids from..to, with an optional link to a
 * partner Markable and a matched flag; every field is plain mutable state with no range or null
 * checks.
 */
package com.lanvatia.cube.xml;

public class Markable {
  private int from;
  private int to;
  private String mark;
  private Markable partner;

  private boolean isStart;
  private boolean isMatched;

  
  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getTo() {
    return to;
  }

  public void setTo(int to) {
    this.to = to;
  }

  public String getMark() {
    return mark;
  }

  public void setMark(String mark) {
    this.mark = mark;
  }
  
  public boolean isStart() {
    return isStart;
  }

  public void setStart(boolean isStart) {
    this.isStart = isStart;
  }

  public void setMatched(boolean isMatched) {
    this.isMatched = isMatched;
  }

  public boolean isMatched() {
    return isMatched;
  }

  public void setPartner(Markable partner) {
    this.partner = partner;
  }

  public Markable getPartner() {
    return partner;
  }
  
  /**
   * 
   * @param from     起始trunk id
   * @param to       结束trunk id
   * @param mark     起始/结束标签
   * @param isStart  true=起始标签, false=结束标签
   */
  public Markable(int from, int to, String mark, boolean isStart) {
    // partner stays null and isMatched stays false until setPartner and setMatched are called; the
    // constructor neither links nor validates.
    setFrom(from);
    setTo(to);
    setMark(mark);
    setStart(isStart);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Produces mark[from,to] isStart isMatched, e.g. "b[2,5] true false" for an unmatched start
    // tag; the partner is not printed.
    sb.append(mark).append("[")
      .append(from).append(",")
      .append(to).append("] ")
      .append(isStart).append(" ")
      .append(isMatched);
    return sb.toString();
  }
}
