/*
 * Shows a web page in a full-screen dialog with a back button, a reload button and a progress bar.
 * The web view is only bound in onCreate, so the dialog must be shown before ShowLoad is called.
 * The back button and the back key record the page address in currenturl, which getCurrentUrl
 * returns.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.qualatec.twmeeting.R;

public class VoteWebViewDialog extends AlertDialog
{
	private String loadurl = null;
	String currenturl = null;
	VoteWebView webview;
	ProgressBar pdg = null;
	protected VoteWebViewDialog(Context context)
	{
		super(context);
	}

	public VoteWebViewDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public void ShowLoad(String aurl, Boolean aFlag)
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
			webview.getSettings().setJavaScriptEnabled(aFlag);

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

		setContentView(R.layout.webviewlibaray);
		// Runs after setContentView so the window size is set once the content is in place.
		resetScreen();
		// Clearing this flag lets the dialog's window take keyboard focus, so text fields in the
		// page can open the soft keyboard.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button backbtn = (Button)findViewById(R.id.goback);
		backbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Saves the address before hiding and cancelling, so getCurrentUrl still reports
				// it afterwards.
				currenturl = webview.getUrl();
				webview.setVisibility(View.GONE);
				VoteWebViewDialog.this.cancel();
			}
		});

		ImageButton reloadbtn = (ImageButton)findViewById(R.id.b1);

		reloadbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				webview.reload();
			}
		});
		webview = (VoteWebView)findViewById(R.id.webview1);
		pdg = (ProgressBar)findViewById(R.id.pdg);
		pdg.setVisibility(View.GONE);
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
			// The empty override discards the page's console output.
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID)
			{
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A first back press with history goes back one page and is consumed. Any other back press
		// clears currenturl and goes to the default dialog handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				if (webview.canGoBack())
				{
					currenturl = webview.getUrl();
					webview.goBack();
					return true;
				}
			}
			currenturl=null;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void resetScreen()
	{
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Factors of 1.0 size the window to exactly the display's height and width.
		params.height = (int)(display.getHeight() * 1.0f);
		params.width = (int)(display.getWidth() * 1.00f);
		window.setAttributes(params);
	}

	// Keeps navigation inside the web view and toggles the progress bar while a page loads.
	class BookWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads every link in this same view and returns true, so no other app takes over the
			// navigation.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			pdg.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// The bar appears at each page start and is hidden again in onPageFinished.
			pdg.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
	}
}
