/*
 * Runtime-retained field marker read by reflection. id names the view to bind, and each boolean
 * flag, false by default, picks one kind of listener.
 */
package quabelia.architecture.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：BaseActivity 按 id 查找控件并赋值给字段。监听默认都不设置，调用者自己设置。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindViewById {
	int id();

	boolean click() default false;

	boolean longClick() default false;

	boolean itemClick() default false;

	boolean itemLongClick() default false;

	boolean select() default false;
}
