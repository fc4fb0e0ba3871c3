/*
 * Shows a web page full-screen in a dialog with JavaScript on, and any touch on the page closes
 * the dialog. ShowLoad both shows the dialog and loads the address, so callers need only that one
 * call.
 */
package com.qualatec.twmeeting.showcard;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualatec.twmeeting.R;

public class CardWebViewDialog extends AlertDialog
{
	private String loadurl = null;
	private String currenturl = null;
	private WebView webview;

	protected CardWebViewDialog(Context context)
	{
		super(context);
	}

	public CardWebViewDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public void ShowLoad(String aurl)
	{
		if (aurl != null)
		{
			if (!aurl.startsWith("http"))
			{
				loadurl = "http://" + aurl;
			}
			else
			{
				loadurl = aurl;
			}
			// Must come before the web view calls, since webview is only assigned in onCreate,
			// which the first show triggers.
			this.show();
			webview.getSettings().setJavaScriptEnabled(true);

			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webview.loadUrl(loadurl);
		}
	}

	public String getCurrentUrl()
	{
		return currenturl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardwebviewdialog);
		resetScreen();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		webview = (WebView)findViewById(R.id.cardview);
		WebSettings settings = webview.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		webview.requestFocus(View.FOCUS_DOWN);

		// Pages that declare no charset are decoded as GBK.
		webview.getSettings().setDefaultTextEncodingName("gbk");

		webview.setWebViewClient(new BookWebViewClient());
		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID)
			{
			}
		});
		webview.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CardWebViewDialog.this.cancel();
			}
		});
		// Returning true consumes every touch, so the page gets no touch input and any touch, even
		// a scroll, cancels the dialog.
		webview.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				CardWebViewDialog.this.cancel();
				return true;
			}
		});
	}


	public void resetScreen()
	{
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// A factor of 1.0 gives the window the full display height, and the width below likewise.
		params.height = (int)(display.getHeight() * 1.0f);
		params.width = (int)(display.getWidth() * 1.00f);
		window.setAttributes(params);
	}

	// Keeps navigation inside the web view.
	class BookWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads links in this view and returns true, so navigation is not handed to another
			// app.
			view.loadUrl(url);
			return true;
		}
	}
}
