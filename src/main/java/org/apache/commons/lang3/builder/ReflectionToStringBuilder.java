/*
 * Renders an object as text by reading its fields through reflection and passing each accepted
 * name and value to the inherited append. toString starts at the runtime class and climbs one
 * superclass at a time, stopping after upToClass has been processed or when no superclass is left.
 * Arrays are written as their elements, and the transient and static flags plus the exclusion list
 * decide per field what accept lets through.
 */
package org.apache.commons.lang3.builder;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class ReflectionToStringBuilder extends ToStringBuilder {

  private boolean appendTransients = false;

  private boolean appendStatics = false;

  /** Upper class limit */
  private Class<?> upToClass = null;

  public static <T> String reflectionToString(T object, ToStringStyle style, boolean outputTransients,
      boolean outputStatics, Class<? super T> reflectUpToClass) {
    return new ReflectionToStringBuilder(object, style, null, reflectUpToClass, outputTransients, outputStatics).toString();
  }

  /**
   * The superclass constructor has already written the style's start when setUpToClass validates
   * the limit class, which can still throw.
   */
  public <T> ReflectionToStringBuilder(T object, ToStringStyle style, StringBuffer buffer, Class<? super T> reflectUpToClass,
      boolean outputTransients, boolean outputStatics) {
    super(object, style, buffer);
    this.setUpToClass(reflectUpToClass);
    this.setAppendStatics(outputStatics);
    this.setAppendTransients(outputTransients);
  }

  /**
   * Searched with Arrays.binarySearch, so the names must be sorted for matches to be found; null
   * turns exclusion off.
   */
  protected String[] excludeFieldNames;

  // Whether the field goes into the output: no synthetic '$' names, transients and statics only
  // when enabled, and not listed in excludeFieldNames
  protected boolean accept(Field field) {
    return field.getName().indexOf('$') == -1
      && !(Modifier.isTransient(field.getModifiers()) && !isAppendTransients())
      && !(Modifier.isStatic(field.getModifiers()) && !isAppendStatics())
      && (excludeFieldNames == null || Arrays.binarySearch(excludeFieldNames, field.getName()) < 0);
  }

  protected void appendFieldsIn(Class<?> clazz) {
    // For an array, its elements are appended and its declared fields are skipped.
    if (clazz.isArray()) {
      this.reflectionAppendArray(this.getObject());
      return;
    }
    Field[] fields = clazz.getDeclaredFields();
    // Access checks are switched off for all fields at once so private values can be read below.
    AccessibleObject.setAccessible(fields, true);
    for (int i = 0; i < fields.length; i++) {
      Field field = fields[i];
      String fieldName = field.getName();
      if (accept(field)) {
        try {
          Object fieldValue = this.getValue(field);

          this.append(fieldName, fieldValue);

        } catch (IllegalAccessException ex) {
          // fields were made accessible above, so this is not expected
          throw new InternalError("Unexpected IllegalAccessException: " + ex.getMessage());
        }
      }
    }
  }
  public Class<?> getUpToClass() {
    return this.upToClass;
  }

  // Value of the field on the inspected object
  protected Object getValue(Field field) throws IllegalAccessException {
    return field.get(this.getObject());
  }

  public boolean isAppendTransients() {
    return this.appendTransients;
  }

  public boolean isAppendStatics() {
    return this.appendStatics;
  }

  // Appends the array contents using the style's array detail
  public ReflectionToStringBuilder reflectionAppendArray(Object array) {
    this.getStyle().reflectionAppendArrayDetail(this.getStringBuffer(), null, array);
    return this;
  }

  public void setAppendTransients(boolean appendTransients) {
    this.appendTransients = appendTransients;
  }

  public void setAppendStatics(boolean appendStatics) {
    this.appendStatics = appendStatics;
  }

  public void setUpToClass(Class<?> clazz) {
    if (clazz != null) {
      Object object = this.getObject();
      // A null object skips the check; for example, an Integer with limit Number passes, while
      // limit String throws.
      if (object != null && !clazz.isInstance(object)) {
        throw new IllegalArgumentException("Specified class is not a superclass of the object");
      }
    }
    this.upToClass = clazz;
  }

  @Override
    public String toString() {
      // A null object yields only the style's null text, bypassing the buffer that already holds
      // the start.
      if (this.getObject() == null) {
        return this.getStyle().getNullText();
      }
      Class<?> clazz = this.getObject().getClass();
      this.appendFieldsIn(clazz);
      // For C extends B extends A with limit B: fields of C, then B, then the loop stops because
      // clazz equals B, so A is skipped.
      while (clazz.getSuperclass() != null && clazz != this.getUpToClass()) {
        clazz = clazz.getSuperclass();
        this.appendFieldsIn(clazz);
      }
      return super.toString();
    }
}
