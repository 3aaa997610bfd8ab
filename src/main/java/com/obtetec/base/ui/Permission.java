/*
 * Value object for one runtime permission result: a name, whether it was granted, and whether a
 * rationale should be shown. The list constructor folds several results into one: names joined
 * with ", ", granted only when every item is granted, rationale when any item asks for it. Each
 * fold runs synchronously through RxJava with blockingGet.
 */
package com.obtetec.base.ui;

import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

public class Permission {

  public final String name;
  public final boolean granted;
  public final boolean shouldShowRequestPermissionRationale;

  public Permission(String name, boolean granted) {
    this(name, granted, false);
  }

  public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
    this.name = name;
    this.granted = granted;
    this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
  }


  /**
   * Example: [A granted, B denied with rationale] gives name "A, B", granted false, rationale
   * true. For an empty list granted is true, because all over no items holds, and rationale is
   * false.
   */
  public Permission(List<Permission> permissions) {
    this.name                                = joinNames(permissions);
    this.granted                             = allGranted(permissions);
    this.shouldShowRequestPermissionRationale = anyShouldShowRequestPermissionRationale(permissions);
  }

  /**
   * 组合权限名
   */
  private String joinNames(List<Permission> permissions) {
    return Observable.fromIterable(permissions).map(new Function<Permission, String>() {
      @Override
      public String apply(Permission permission) throws Exception {
        return permission.name;
      }
    }).collectInto(new StringBuilder(), new BiConsumer<StringBuilder, String>() {
      @Override public void accept(StringBuilder strBuilder, String permissionName) throws Exception {
        // The first name is appended bare, so the separator only goes between names.
        if (strBuilder.length() == 0) {
          strBuilder.append(permissionName);
        } else {
          strBuilder.append(", ").append(permissionName);
        }
      }
    }).blockingGet().toString();
  }

  /**
   * 是否所有权限通过
   */
  private Boolean allGranted(List<Permission> permissions) {
    return Observable.fromIterable(permissions).all(new Predicate<Permission>() {
      @Override
      public boolean test(Permission permission) throws Exception {
        return permission.granted;
      }
    }).blockingGet();
  }

  /**
   * 是否任何一个提示是拒绝权限后是否再次提示
   */
  private Boolean anyShouldShowRequestPermissionRationale(List<Permission> permissions) {
    // any stops at the first item whose flag is true.
    return Observable.fromIterable(permissions).any(new Predicate<Permission>() {
      @Override
      public boolean test(Permission permission) throws Exception {
        return permission.shouldShowRequestPermissionRationale;
      }
    }).blockingGet();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes, not instanceof, means a subclass instance never equals a Permission.
    if (o == null || getClass() != o.getClass()) return false;

    Permission that = (Permission) o;

    if (granted != that.granted) return false;
    if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
      return false;
    // name is dereferenced here and in hashCode, so a null name throws NullPointerException.
    return name.equals(that.name);

  }

  @Override
  public int hashCode() {
    // Combines the same three fields that equals compares, so equal permissions hash alike.
    int result = name.hashCode();
    result = 31 * result + (granted ? 1 : 0);
    result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Permission{" +
        "name='" + name + '\'' +
        ", granted=" + granted +
        ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
        '}';
  }

}
