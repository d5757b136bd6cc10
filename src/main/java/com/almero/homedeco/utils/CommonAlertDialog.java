/*
 * Builds, shows and returns AlertDialogs in the device-default light theme, so callers keep a
 * handle to dismiss them. Every dialog is cancelable, and the int arguments are resource ids for
 * titles, button labels, messages and item arrays. The message variants inflate
 * general_alert_dialog_text_one and put the text in its popup_contents_text view. The view
 * variants show a caller-supplied layout instead.
 */
package com.almero.homedeco.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.homedeco.R;

public class CommonAlertDialog {

	/**
	 * Yes/no dialog with a string-resource message; each listener handles the click on its own
	 * button.
	 */
	public static AlertDialog showOneLineYesNoConfirm(Context context, OnClickListener positiveListener,
			OnClickListener nagativeListener, int title, int str, int yesStr, int noStr) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.general_alert_dialog_text_one, null);
		TextView textView01 = (TextView) convertView.findViewById(R.id.popup_contents_text);
		textView01.setText(context.getResources().getString(str));

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(convertView).setPositiveButton(yesStr, positiveListener)
				.setNegativeButton(noStr, nagativeListener).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * Adds a neutral button with its own label and listener to the yes/no form.
	 */
	public static AlertDialog showOneLineYesNeutralNoConfirm(Context context, OnClickListener positiveListener,
			OnClickListener neutralListener, OnClickListener nagativeListener, int title, int str, int yesStr,
			int neutralStr, int noStr) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.general_alert_dialog_text_one, null);
		TextView textView01 = (TextView) convertView.findViewById(R.id.popup_contents_text);
		textView01.setText(context.getResources().getString(str));
		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(convertView).setPositiveButton(yesStr, positiveListener)
				.setNeutralButton(neutralStr, neutralListener).setNegativeButton(noStr, nagativeListener)
				.setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * Single-button notice with a string-resource message and no cancel callback, so backing out
	 * just dismisses it.
	 */
	public static AlertDialog showOneLineYesConfirm(Context context, OnClickListener positiveListener, int title,
			int str, int yesStr) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.general_alert_dialog_text_one, null);
		TextView textView01 = (TextView) convertView.findViewById(R.id.popup_contents_text);
		textView01.setText(context.getResources().getString(str));

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(convertView).setPositiveButton(yesStr, positiveListener).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}
	
	/**
	 * Shows the caller's view; cancelListener runs when the dialog is cancelled by back or an
	 * outside touch, not when the button is pressed.
	 */
	public static AlertDialog showOneLineSetViewYesConfirm(Context context,OnClickListener positiveListener,
			OnCancelListener cancelListener,View v, int title,int yesStr) {
		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(v).setPositiveButton(yesStr, positiveListener).setOnCancelListener(cancelListener)
				.setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}
	
	/**
	 * Like showOneLineSetViewYesConfirm, but an outside touch no longer cancels; the back key
	 * still does and still reaches cancelListener.
	 */
	public static AlertDialog showOneLineSetViewYesConfirmNoCancel(Context context,OnClickListener positiveListener,
			OnCancelListener cancelListener,View v, int title,int yesStr) {
		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(v).setPositiveButton(yesStr, positiveListener).setOnCancelListener(cancelListener)
				.setCancelable(true).create();
		dialoge.setCanceledOnTouchOutside(false); 
		dialoge.show();
		return dialoge;
	}


	/**
	 * Takes the message as a ready string instead of a resource id, and adds a cancel callback.
	 */
	public static AlertDialog showOneLineYesConfirm(Context context, OnClickListener positiveListener,
			OnCancelListener cancelListener, int title, String str, int yesStr) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.general_alert_dialog_text_one, null);
		TextView textView01 = (TextView) convertView.findViewById(R.id.popup_contents_text);
		textView01.setText(str);

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(convertView).setPositiveButton(yesStr, positiveListener).setCancelable(true)
				.setOnCancelListener(cancelListener).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * Both title and message are plain strings here; only the button label is a resource.
	 */
	public static AlertDialog showOneLineYesConfirm(Context context, OnClickListener positiveListener,
			OnCancelListener cancelListener, String title, String str, int yesStr) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View convertView = inflater.inflate(R.layout.general_alert_dialog_text_one, null);

		TextView textView01 = (TextView) convertView.findViewById(R.id.popup_contents_text);
		textView01.setText(str);

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(convertView).setPositiveButton(yesStr, positiveListener).setCancelable(true)
				.setOnCancelListener(cancelListener).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * Items come from an array resource; the listener receives the index of the tapped item, and a
	 * tap also closes the dialog.
	 */
	public static AlertDialog showList(Context context, OnClickListener listener, int title, int listContent) {
		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setItems(listContent, listener).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * The Cancel button has a null listener, so pressing it only dismisses the dialog.
	 */
	public static AlertDialog showListCancelButton(Context context, OnClickListener listener, int title,
			int listContent) {
		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setItems(listContent, listener).setNegativeButton(R.string.cancel, null).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * v must hold an ImageView with id dialog_anim whose background is an AnimationDrawable, or
	 * the cast fails.
	 */
	public static AlertDialog showWidgetAreaYesNoConfirm(Context context, OnClickListener positiveListener,
			OnClickListener nagativeListener ,View v, int title, int yesStr, int noStr) {
		
		ImageView widgetAreaAnim = (ImageView) v.findViewById(R.id.dialog_anim);
		final AnimationDrawable widgetAreaAnimation = (AnimationDrawable) widgetAreaAnim.getBackground();
		// The animation starts before the dialog is shown; setOneShot(false) makes the frames
		// repeat instead of stopping after one pass.
		widgetAreaAnimation.start();
		widgetAreaAnimation.setOneShot(false);

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(v).setPositiveButton(yesStr, positiveListener)
				.setNegativeButton(noStr, nagativeListener).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}

	/**
	 * Single-button form of the widget-area dialog, with the same requirement for a looping
	 * animation view in v.
	 */
	public static AlertDialog showWidgetAreaYesConfirm(Context context, OnClickListener positiveListener,View v,int title, int yesStr) {

		ImageView widgetAreaAnim = (ImageView) v.findViewById(R.id.dialog_anim);
		final AnimationDrawable widgetAreaAnimation = (AnimationDrawable) widgetAreaAnim.getBackground();
		widgetAreaAnimation.start();
		widgetAreaAnimation.setOneShot(false);

		AlertDialog dialoge = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(title)
				.setView(v).setPositiveButton(yesStr, positiveListener).setCancelable(true).create();
		dialoge.show();
		return dialoge;
	}


}
