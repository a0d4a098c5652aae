/*
 * Activity hosting a WebView that opens a bundled asset page, a restored session or a configured
 * start URL, with JavaScript, DOM storage, cookies and optional zoom and geolocation. Navigation
 * passes through PageWebViewClient, which sends app links and tel, SMS, mail, map, store and video
 * links to other apps via intents and keeps lastUrl so a following about:blank can replay or
 * reload the previous target. Load state drives the refresh menu item's action view, and errors on
 * the current page blank it and offer a retry dialog. Geolocation prompts request runtime location
 * permission and park the WebView callback until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev518376.app501040;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website646774 extends MivorioActivity {
	/**
	 * Assigned in onCreate and set to null once the render process is gone, which is why later
	 * handlers check it before use.
	 */
	WebView webView;
	/**
	 * -1 marks it unset; onCreate then reads the colour from ThemeUtils.
	 */
	int themeColor = -1;
	private int pendingState = -1;
	/**
	 * When true, ordinary links are opened outside the WebView through UriConverter.toExternalUri,
	 * and sms/smsto links take that path instead of launchExternalIntent.
	 */
	private boolean externalHandling = false;
	/**
	 * True from onPageStarted to onPageFinished; onCreateOptionsMenu reads it to show progress
	 * when the menu is built mid-load.
	 */
	private boolean loading = false;
	/**
	 * While false, onCreate leaves WebView geolocation off and every page location prompt is
	 * answered with a denial.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all five zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Last non-blank page started; used by refresh and Retry, and the only URL whose load errors
	 * raise the retry dialog.
	 */
	private String currentUrl;
	/**
	 * Set by onResume and cleared by onPause so the retry dialog is only shown on a visible
	 * activity.
	 */
	private boolean isResumed;
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	// Calls a no-argument WebView method by name, ignoring it when it is not available.
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				// A missing method, or an exception thrown inside it and wrapped as
				// InvocationTargetException, is swallowed, so lifecycle forwarding never fails the
				// activity.
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website646774_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isParentReachable(this, "material");
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeColor == -1) {
			themeColor = ThemeUtils.getThemeColor(this);			
		}
		setToolbarTitle(R.string.Website646774_activity_title);

		// Must run before onPause, onResume and onPageFinished call CookieSyncManager.getInstance,
		// which fails when no instance was created.
		CookieSyncManager.createInstance(this);
		this.webView = (WebView)findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new PageWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Lollipop and later block mixed content and third-party cookies by default, so both are
		// allowed here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom works but the on-screen zoom buttons stay hidden.
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setSupportZoom(zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads go to any app that views the MIME type; if none exists the URL is passed to
		// StoreIntentHelper.openUrl.
		this.webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			    Intent i = new Intent(Intent.ACTION_VIEW);  
			    i.setDataAndType(Uri.parse(url), mimeType);
			    try {
			    	startActivity(i);		
			    } catch (ActivityNotFoundException e) {
			    	StoreIntentHelper.openUrl(webView.getContext(), url);
			    }			
			}
		});
		
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
		    navigationPage = intent.getStringExtra("com.mivorio.dev518376.app501040.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			String pageUrl = "file:///android_asset/Website646774" + navigationPage;
			this.webView.loadUrl(pageUrl);
		} else if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			this.webView.loadUrl(getString(R.string.Website646774_webview_content));
		}

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept for updateRefreshItem; if a page is already loading when the menu is built, its
		// action view is expanded right away.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (this.webView != null) {
					// Reloads by URL so the real page returns even after a failed load was
					// replaced by about:blank; reload() is the fallback before any page has
					// started.
					if (currentUrl != null) {
						this.webView.loadUrl(currentUrl);
					} else {
						this.webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks WebView history first and only leaves the activity when there is none.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
	        this.webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the location request made by ChromeClient, answered only while a WebView
		// callback is parked.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// Location is granted only when every requested permission was granted
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			// retain false means the WebView does not remember the answer, so the page can be
			// asked again later.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (this.webView != null) {
    		// Writes WebView history into the same bundle that onCreate passes to restoreState.
    		this.webView.saveState(outState);
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	invokeWebViewMethod("onPause");
		// Cookie syncing is stopped while paused and restarted in onResume.
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }
	
	final class ChromeClient extends WebChromeClient {

	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        // Grants double the estimated size, e.g. 5 MB estimated gives a 10 MB quota.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	    }
	    
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	    	if (geolocationEnabled) {
	            // Both fine and coarse location must already be granted to allow the origin at
	            // once.
	            if (ContextCompat.checkSelfPermission(Website646774.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	            	&& ContextCompat.checkSelfPermission(Website646774.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	                callback.invoke(origin, true, false);   
	            } else {
	            	// Parked until onRequestPermissionsResult or the rationale dialog answers it.
	            	pendingGeoCallback = callback;
	            	pendingGeoOrigin = origin;
	                // If a rationale should be shown, the request waits on a dialog: OK requests
	                // the permissions, Cancel or dismissing denies the origin.
	                if (ActivityCompat.shouldShowRequestPermissionRationale(Website646774.this, Manifest.permission.ACCESS_FINE_LOCATION)
	                	|| ActivityCompat.shouldShowRequestPermissionRationale(Website646774.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(Website646774.this);
	                    builder.setMessage(getString(R.string.location_permission_request));
	                    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            switch (which){
	                                case DialogInterface.BUTTON_POSITIVE:
	                                    ActivityCompat.requestPermissions(Website646774.this, locationPermissions, 1);
	                                    break;
	                                case DialogInterface.BUTTON_NEGATIVE:
	                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
	                                    break;
	                            }
	                        }
	                    };
	                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
	                        @Override
	                        public void onCancel(DialogInterface dialog) {
	                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
	                        }
	                    };
	                    builder.setPositiveButton(android.R.string.ok, dialogListener);
	                    builder.setNegativeButton(android.R.string.cancel, dialogListener);
	                    builder.setOnCancelListener(cancelListener);
	                    builder.create().show();
	                } else {
	                    ActivityCompat.requestPermissions(Website646774.this, locationPermissions, 1);
	                }
	            }
	    	} else {
	    		callback.invoke(origin, false, false);
	    	}
	    }
	}
	
	final class PageWebViewClient extends WebViewClient {
		String lastUrl = "";
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Both error callbacks, for newer and older WebView versions, funnel into
			// showRetryDialog.
			showRetryDialog(view, request.getUrl().toString());
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String url) {
			showRetryDialog(view, url);
		}
		
		// Replaces the failed page with a blank one and offers to reload it.
		private void showRetryDialog(final WebView view, final String url) {
			// Errors for any other URL, such as a failing image on the page, are ignored.
			if (currentUrl != null && currentUrl.equals(url)) {
				// The blank page does not replace currentUrl because onPageStarted skips
				// about:blank, so Retry and refresh still load the failed page.
				view.loadUrl("about:blank");
				// Checked so no dialog is attached to a backgrounded or closing activity.
				if (isResumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website646774.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);								
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override		
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: returning true stops the WebView from loading it.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrlOverride(view, uri);
			} else {
				lastUrl = url;
				return true;
			}			
		}
		
		/**
		 * Returns true when the WebView must not load the URI itself. Checks run in order: app
		 * URIs, then tel, sms/smsto, mailto, geo, market and vnd.youtube schemes, then the
		 * externalHandling path, the webkit asset folder, about:blank and finally plain pages; the
		 * intent branches record lastUrl so a following about:blank can replay them.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlStr = uri.toString();
			if (UriHelper.isAppUri(uri)) {
				if (!StoreIntentHelper.openUri(Website646774.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				String phoneNo = UriHelper.getPhoneNumber(uri);
				// ACTION_DIAL opens the dialer with the number filled in without placing the call.
				uri = UriConverter.fromPhoneNumber(phoneNo, 5432);
				launchIntent(Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uri = UriConverter.convert(uri, 5432);
				launchExternalIntent(uri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				uri = UriConverter.convert(uri, 5418);			
				launchIntent(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) { 
				uri = UriConverter.convert(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				uri = UriConverter.convert(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				uri = UriConverter.convert(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
				return true;
			} else if (externalHandling) {
				Uri newUri = null;
				String newUrlStr = null;
				try {
					// Local URIs still load inside the WebView even in this mode.
					if (UriHelper.isLocalUri(uri)) {
						lastUrl = urlStr;
						return false;
					}					
					newUri = UriConverter.toExternalUri(uri);
					newUrlStr = newUri.toString();
					try {
						StoreIntentHelper.openUrl(view.getContext(), newUrlStr);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();				
					} finally {
						lastUrl = newUrlStr;
					}
					return true;
				} catch (Exception e) {
					if (UriHelper.isLocalUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.formatForDisplay(UriHelper.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					} else if (newUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
						lastUrl = newUrlStr;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlStr;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlStr)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlStr)) {
				// A blank page replaced an externally handled link: handle that link again or reload the last page
				Uri oldUri = Uri.parse(lastUrl);
				boolean routedOut = false;
				if (oldUri != null) {
					String oldScheme = oldUri.getScheme();
					routedOut = "mivorio".equals(oldScheme)
							|| "tel".equals(oldScheme) 
							|| "mailto".equals(oldScheme)
							|| "geo".equals(oldScheme)
							|| "market".equals(oldScheme)
							|| "vnd.youtube".equals(oldScheme)
							|| "sms".equals(oldScheme)
							|| "smsto".equals(oldScheme);
				}
				if (routedOut) {
					// Replays the routed-out link through the same checks so its intent fires
					// again; other pages are reloaded over the blank one.
					handleUrlOverride(view, oldUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Ordinary pages are recorded and loaded by the WebView itself.
				lastUrl = urlStr;
				return false;
			}			
		}
		
		/**
		 * Records the URI before launching so a later about:blank can replay it; a
		 * failureMessageResId of 0 suppresses the toast. Returns whether an activity started.
		 */
		private boolean launchIntent(String action, Uri uri, int failureMessageResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);			
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (failureMessageResId != 0) {
					Toast.makeText(getApplicationContext(), failureMessageResId, Toast.LENGTH_SHORT).show();				
				}
			}
			return false;
		}	
		
		/**
		 * Same as launchIntent, but the intent comes from StoreIntentHelper.createViewIntent and
		 * the failure toast is fixed.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = StoreIntentHelper.createViewIntent(uri, scheme);				
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}	
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is left out so currentUrl keeps the real page for refresh and Retry.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			// Expanding the refresh item's action view signals the load; onPageFinished collapses
			// it.
			updateRefreshItem();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to storage after each page.
			CookieSyncManager.getInstance().sync();		    
			if (url.equals("about:blank")) {
				// Leaves only the blank entry in history, so Back then goes to the activity
				// instead of into the failed or routed-out page.
				view.clearHistory();
			}
		}
		
	    @Override
	    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
	    	// The dead WebView is destroyed and dropped, and returning true tells the system the
	    	// app handled the crash so its process is kept; later handlers see webView as null.
	    	if (webView != null) {
	    		webView.destroy();
	    		webView = null;
	    	}
	        return true;
	    }
	    
	}
	
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	/**
	 * Null until onCreateOptionsMenu runs, so both refresh helpers check it.
	 */
	MenuItem refreshItem;
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
    /**
     * Requested together under code 1, which onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
