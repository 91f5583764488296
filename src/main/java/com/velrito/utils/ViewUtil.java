package com.velrito.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.velrito.core.BaseAction;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills annotated fields: the content view of an activity, views found by resource name with
 * their click handlers, and actions built with the context.
 */
public class ViewUtil {

	public static void inject(Activity activity) {
		ContentViewInject contentView = activity.getClass().getAnnotation(
				ContentViewInject.class);
		if (contentView != null) {
			// An unknown layout name gives id 0, and setContentView then fails.
			activity.setContentView(getId(activity, contentView.name(),
					contentView.defType()));
		}
		// Views come from the activity's own hierarchy, so this must follow setContentView.
		injectFields(activity, activity, null, activity);
	}

	/**
	 * Views are looked up in root. May be called more than once on one handler with different
	 * roots: fields whose view a root lacks keep their value.
	 */
	public static void inject(Object handler, View root, Context context) {
		injectFields(handler, null, root, context);
	}

	private static void injectFields(Object handler, Activity activity,
			View root, Context context) {
		try {
			// Only fields declared on the handler's own class are scanned; inherited annotated
			// fields are left alone.
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					int id = getId(context, viewInject.name(),
							viewInject.defType());
					// An unknown resource name, or a view this root lacks, leaves the field as it
					// was without error.
					if (id == 0)
						continue;
					// The root is used only when activity is null, so the other overload needs a
					// non-null root.
					View view = activity != null ? activity.findViewById(id)
							: root.findViewById(id);
					if (view == null)
						continue;
					field.setAccessible(true);
					field.set(handler, view);
					if (viewInject.onClick().length() > 0)
						setOnClick(handler, view, viewInject.onClick());
					if (viewInject.itemClick().length() > 0)
						setItemClick(handler, (AdapterView<?>) view,
								viewInject.itemClick());
				} else if (field.getAnnotation(ActionInject.class) != null) {
					// The action type needs a public constructor taking a Context; setAction is
					// optional and called only if public.
					Object action = field.getType()
							.getConstructor(Context.class).newInstance(context);
					field.setAccessible(true);
					field.set(handler, action);
					Method setAction = findMethod(handler, "setAction",
							BaseAction.class);
					if (setAction != null)
						setAction.invoke(handler, action);
				}
			}
		} catch (Exception e) {
			// Any reflection failure stops injection; fields already set keep their values.
			throw new RuntimeException("inject failed for "
					+ handler.getClass().getName(), e);
		}
	}

	private static void setOnClick(final Object handler, View view,
			String methodName) throws NoSuchMethodException {
		// The handler method must be public, though it may be inherited.
		final Method method = handler.getClass().getMethod(methodName,
				View.class);
		method.setAccessible(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				invoke(method, handler, v);
			}
		});
	}

	private static void setItemClick(final Object handler,
			AdapterView<?> view, String methodName)
			throws NoSuchMethodException {
		final Method method = handler.getClass().getMethod(methodName,
				AdapterView.class, View.class, int.class, long.class);
		method.setAccessible(true);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				invoke(method, handler, parent, v, position, id);
			}
		});
	}

	private static void invoke(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			// Let the handler's own exception through unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Method findMethod(Object handler, String name,
			Class<?>... parameterTypes) {
		try {
			return handler.getClass().getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}
}
