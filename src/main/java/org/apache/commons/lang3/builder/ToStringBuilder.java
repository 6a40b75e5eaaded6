/*
 * Builds an object's string form in a StringBuffer in three phases: the constructor writes the
 * style's start, each append adds one named value through the style, and toString writes the
 * style's end, or its null text for a null object, then returns the buffer contents.
 */
package org.apache.commons.lang3.builder;

public class ToStringBuilder {

  /**
   * Volatile, so every thread reads the most recently assigned default style.
   */
  private static volatile ToStringStyle defaultStyle = ToStringStyle.DEFAULT_STYLE;

  /**
   * <p>Returns the default <code>ToStringStyle</code> to use if not set by
   * instance.</p>
   *
   * @return The default <code>ToStringStyle</code>.
   *
   */
  public static ToStringStyle getDefaultStyle() {
    return defaultStyle;
  }

  // Reflection-based output without statics and without an upper class limit
  public static String reflectionToString(Object object, ToStringStyle style, boolean outputTransients) {
    return ReflectionToStringBuilder.reflectionToString(object, style, outputTransients, false, null);
  }

  public ToStringBuilder(Object object, ToStringStyle style) {
    this(object, style, null);
  }

  public ToStringBuilder(Object object, ToStringStyle style, StringBuffer buffer) {
    if (style == null) {
      style = getDefaultStyle();
    }
    // A caller's buffer is appended to, keeping its existing contents; otherwise a new one with
    // initial capacity 512 is used.
    if (buffer == null) {
      buffer = new StringBuffer(512);
    }
    this.buffer = buffer;
    this.style = style;
    this.object = object;

    style.appendStart(buffer, object);
  }

  private final StringBuffer buffer;

  private final Object object;

  private final ToStringStyle style;

  // Appends a named field value through the style
  public ToStringBuilder append(String fieldName, Object value) {
    this.style.append(this.buffer, fieldName, value, null);
    return this;
  }

  public Object getObject() {
    return this.object;
  }

  public StringBuffer getStringBuffer() {
    return this.buffer;
  }

  public ToStringStyle getStyle() {
    return this.style;
  }

  @Override
  public String toString() {
    if (this.getObject() == null) {
      this.getStringBuffer().append(this.getStyle().getNullText());
    } else {
      this.style.appendEnd(this.getStringBuffer(), this.getObject());
    }
    return this.getStringBuffer().toString();
  }

  public String build() {
    return toString();
  }
}
