/*
 * Switches one inflated layout between a loading section and an error section. showLoading shows
 * the loading part with optional text, while showError and showEmpty show a message together with
 * the tip icon. When showError is asked for a retry, tapping the error section calls
 * OnRetryListener.onRefresh.
 */
package com.elvevik.fenvolin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.friends.R;

public class LoadingInfoView extends LinearLayout implements OnClickListener {

	private TextView loadingText = null;

	private LayoutInflater inflater = null;

	private ViewGroup loadingParent;

	private ViewGroup errorParent;

	private TextView messageView;

	private ImageView tipView;

	private OnRetryListener retryListener;

	public LoadingInfoView(Context context) {
		this(context, null);
	}

	public LoadingInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.kd_errorview, this);
		loadingParent = (ViewGroup) findViewById(R.id.loadingparent);
		errorParent = (ViewGroup) findViewById(R.id.errorparent);
		messageView = (TextView) findViewById(R.id.message);
		tipView = (ImageView) findViewById(R.id.tipview);
		loadingText = (TextView) findViewById(R.id.loadtv);
	}

	public void showLoading() {
		showLoading("");
	}

	public void setRetryListener(OnRetryListener listener) {
		retryListener = listener;
	}

	/**
	 * A null or empty text leaves the previous loading text in place.
	 */
	public void showLoading(String text) {
		loadingParent.setVisibility(View.VISIBLE);
		errorParent.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(text)){
			loadingText.setText(text);
		}
	}

	/**
	 * Uses the first message when it is non-empty, and otherwise a default text chosen by retry. A
	 * call with retry false sets no click listener, but one set by an earlier retry call stays in
	 * place.
	 */
	public void showError(boolean retry, String... message) {
		String msg = null;
		if (message != null && message.length > 0) {
			msg = message[0];
		}

		if (!TextUtils.isEmpty(msg)) {
			showError(msg);
		} else {
			if (retry) {
				showError("内容加载失败\n点击页面重新加载");
			} else {
				showError("加载数据失败,请稍候再试");
			}
		}
		if (retry) {
			errorParent.setOnClickListener(this);
		}
	}
	
	/**
	 * Reuses the error section with an empty-data message and sets no click listener.
	 */
	public void showEmpty() {
		showError("什么数据都木有呢");
	}

	public void showError(String message) {
		loadingParent.setVisibility(View.GONE);
		errorParent.setVisibility(View.VISIBLE);
		messageView.setText(message);
		tipView.setImageResource(R.drawable.kd_tip);
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing until a retry listener is set.
		if (retryListener != null) {
			retryListener.onRefresh();
		}
	}
}
