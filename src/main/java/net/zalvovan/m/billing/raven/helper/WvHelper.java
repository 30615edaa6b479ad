package net.zalvovan.m.billing.raven.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.WvHelperListener.WvHelperResponse;
import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * 웹 결제(결제 페이지를 웹뷰로 띄우는 스토어)용 웹뷰
 *
 * <p>결제 페이지를 GET/POST 로 열고, 페이지 이동을 지켜보다가
 * 성공 URL 에 도달하면 onPaymentComplete, 실패 URL 에 도달하거나 로딩에 실패하면 onPaymentError,
 * 뒤로가기 키를 누르면 onPaymentError(PAYMENT_CANCEL) 로 알린다. 결과는 한 번만 알린다.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WvHelper extends WebView {

    private static final String TAG = "WvHelper";
    private static final String ENCODING = "UTF-8";

    private WvHelperListener mListener;

    private String mInitUrl;
    private String mErrorUrl;
    private String mSuccUrl;

    private boolean mInitialized = false;
    private boolean mFinished = false;
    private boolean mDisposed = false;

    public WvHelper(Activity activity) {
        super(activity);
    }

    /**
     * 웹뷰 초기화
     *
     * @param activity 웹뷰를 띄울 activity
     * @param listener 결제 이벤트 리스너
     * @param fitToScreen true 면 페이지를 화면 너비에 맞춰 축소하여 보여준다(wide viewport, overview mode).
     */
    public void init(Activity activity, WvHelperListener listener, boolean fitToScreen) {
        mListener = listener;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(fitToScreen);
        settings.setLoadWithOverviewMode(fitToScreen);

        setWebViewClient(new HelperClient());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 결제 페이지에서 호출할 자바스크립트 인터페이스 등록
     *
     * @param bridge @JavascriptInterface 메소드를 가진 객체
     * @param name 페이지에서 사용할 이름(window.name)
     */
    public void enableJavascriptInterface(Object bridge, String name) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, name);
    }

    /**
     * 감시할 URL 설정. 각 URL 로 시작하는 주소를 해당 단계로 본다.
     *
     * @param initUrl 스토어 결제 화면 시작 URL. 이 주소가 열릴 때 웹뷰를 보여준다(null 이면 결제 요청 즉시 보여준다).
     * @param errorUrl 결제 실패 URL
     * @param succUrl 결제 성공 URL
     */
    public void setUrl(String initUrl, String errorUrl, String succUrl) {
        mInitUrl = initUrl;
        mErrorUrl = errorUrl;
        mSuccUrl = succUrl;
    }

    /**
     * 결제 페이지를 GET 으로 연다.
     *
     * @param url 결제 페이지 URL
     * @param data query string 으로 붙일 값
     */
    public void purchaseWithGetData(String url, HashMap<String, String> data) {
        String query = makeQuery(data);
        String requestUrl = url;
        if (query.length() > 0) {
            requestUrl += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }

        IAP.logIAP(TAG, "GET " + url);
        loadUrl(requestUrl);
        notifyInitialize(requestUrl);
    }

    /**
     * 결제 페이지를 POST(form-urlencoded) 로 연다.
     *
     * @param url 결제 페이지 URL
     * @param data POST body 로 보낼 값
     */
    public void purchaseWithPostData(String url, HashMap<String, String> data) {
        String query = makeQuery(data);

        IAP.logIAP(TAG, "POST " + url);
        try {
            postUrl(url, query.getBytes(ENCODING));
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyInitialize(url);
    }

    /**
     * 현재 페이지에서 자바스크립트 함수를 호출한다: function('argument')
     * <p>argument 는 작은따옴표 안에 그대로 들어가므로 '+식+' 형태로 페이지의 값을 넘길 수 있다.
     *
     * @param function 호출할 함수(예: window.RAVEN.showHTML)
     * @param argument 함수 인자
     */
    public void execJavaScript(String function, String argument) {
        loadUrl("javascript:" + function + "('" + argument + "')");
    }

    /**
     * 로딩을 멈추고 화면에서 떼어낸 뒤 웹뷰를 해제한다. 이후 이벤트는 알리지 않는다.
     */
    public void dispose() {
        if (mDisposed) {
            return;
        }
        mDisposed = true;

        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mDisposed && !mFinished) {
            IAP.logIAP(TAG, "Back Key Event");
            mFinished = true;
            mListener.onPaymentError(WvHelperResponse.PAYMENT_CANCEL, getUrl());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void notifyInitialize(String url) {
        if (mInitUrl == null && !mInitialized) {
            mInitialized = true;
            mListener.onInitialize(WvHelperResponse.INITIALIZE_OK, url);
        }
    }

    private static String makeQuery(Map<String, String> data) {
        StringBuilder query = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                try {
                    query.append(URLEncoder.encode(entry.getKey(), ENCODING));
                    query.append('=');
                    query.append(URLEncoder.encode(entry.getValue(), ENCODING));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return query.toString();
    }

    private static boolean isUrl(String url, String target) {
        return target != null && target.length() > 0 && url != null && url.startsWith(target);
    }

    private class HelperClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            IAP.logIAP(TAG, "onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);

            if (!mDisposed && !mInitialized && isUrl(url, mInitUrl)) {
                mInitialized = true;
                mListener.onInitialize(WvHelperResponse.INITIALIZE_OK, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            IAP.logIAP(TAG, "onPageFinished : " + url);
            super.onPageFinished(view, url);

            if (mDisposed || mFinished) {
                return;
            }

            if (isUrl(url, mSuccUrl)) {
                mFinished = true;
                mListener.onPaymentComplete(WvHelperResponse.PAYMENT_COMPLETE, url);
            } else if (isUrl(url, mErrorUrl)) {
                mFinished = true;
                mListener.onPaymentError(WvHelperResponse.PAYMENT_ERROR, url);
            } else {
                mListener.onPaymentFinish(WvHelperResponse.PAYMENT_FINISH, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            IAP.logIAP(TAG, "onReceivedError : " + errorCode + " | " + description + " | " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // 성공/실패 URL 은 onPageFinished 에서 판단한다.
            if (mDisposed || mFinished || isUrl(failingUrl, mSuccUrl) || isUrl(failingUrl, mErrorUrl)) {
                return;
            }
            mFinished = true;
            mListener.onPaymentError(WvHelperResponse.PAYMENT_ERROR, failingUrl);
        }
    }
}
