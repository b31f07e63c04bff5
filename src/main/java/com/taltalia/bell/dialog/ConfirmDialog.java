/*
 * Confirmation dialog with an optional title, an optional message and optional yes and no buttons;
 * any of them whose text was never set is hidden. The setters only store values, and onCreate
 * looks up the views, applies the texts and then wires the buttons. Text must therefore be set
 * before the dialog is first shown. A button click is passed only to its registered listener, and
 * the dialog does not close itself.
 */
package com.taltalia.bell.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tantos.vhOme.R;

public class ConfirmDialog extends androidx.appcompat.app.AlertDialog{
	// 定义回调事件，用于dialog的点击事件
   public interface OnYesClickListener{
	   abstract void onClick();
   }
    
   public interface OnNoClickListener{
	   abstract void onNoClick();
   }
   private OnYesClickListener yesListener;
   private OnNoClickListener noListener;
   private String message;
   private String yesText;
   private String noText;
   private String title;
        
   // 控件
   private Button yesButton ;
   private Button noButton;
   private TextView titleView;
   private TextView messageView;

   public ConfirmDialog(Context context) {
	   super(context, R.style.MyDialog);
   }
    
   @Override
   protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		// 初始化控件
		findViews();
		// Must run after findViews, because it reads each view it changes.
		applyTexts();
		bindListeners();
   }

   // 绑定事件
   private void bindListeners() {
	   yesButton.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   // A button that has text but no listener does nothing when clicked.
			   if (yesListener != null){
				   yesListener.onClick();
			   }
		   }
	   });

	   noButton.setOnClickListener(
			   new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if (noListener != null){
					   noListener.onNoClick();
				   }
			   }
	   });
   }

   // 设置yes键和no键的text和响应事件
   public void setNoAction(String str, OnNoClickListener listener) {
	   // A null string keeps the earlier label instead of clearing it, but the listener is always
	   // replaced, so passing a null listener removes the callback.
	   if (str != null){
		   noText = str;
	   }

	   noListener = listener;
   }

   public void setYesAction(String str, OnYesClickListener listener) {
	   if (str != null){
		   yesText = str;
	   }
	   yesListener = listener;
   }
    
   // 应用内容
   private void applyTexts() {
	   
	   
       // Hiding with GONE instead of setting empty text lets the layout collapse the unused space.
       if(title != null){
    	   titleView.setText(title);
       }else{
    	   titleView.setVisibility(View.GONE);
       }
       
	   if (message != null){
		   messageView.setText(message);
	   }else{
		   messageView.setVisibility(View.GONE);
	   }
	    
	   if (yesText != null){
		   yesButton.setText(yesText);
	   }else{
		   yesButton.setVisibility(View.GONE);
	   }
	    
	   if (noText != null){
		   noButton.setText(noText);
	   }else{
		   noButton.setVisibility(View.GONE);
	   }
    }

   // 设置提示信息
   public void setMessageText(String message) {
	   this.message = message;
   }
    
   // 寻找控件
   private void findViews() {
	   yesButton = findViewById(R.id.yes);
	   noButton = findViewById(R.id.no);
	   
	   this.titleView = findViewById(R.id.title);
	   
	   messageView = findViewById(R.id.message);
   }
    
}
