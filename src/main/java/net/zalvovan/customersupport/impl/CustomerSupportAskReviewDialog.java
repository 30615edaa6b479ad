/*
 * Shows a review prompt with three buttons, built for the current orientation from reviewInfo, and
 * records the user's choice in flags that the caller reads after dismissal. The market button
 * opens reviewInfo.marketUrl through startActivityForResult. The opinion button opens a
 * CustomerSupportReviewDialog on reviewUrl; when that dialog closes, this one either marks the
 * review sent and reports to CustomerSupportImpl, or closes itself. The later button advances a
 * per-user review status kept by CustomerSupportDataManager. setReviewInformation, setReviewUrl
 * and setPinId must be called before show, because onCreate reads them to build the layout.
 */
package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.Utils;

class CustomerSupportAskReviewDialog extends ZalvovanDialog {
    private static final String TAG = CustomerSupportAskReviewDialog.class.getName();

    /**
     * Tap guards: once the market or opinion flag is set, further taps on that button only log.
     * isUserClickMarket is set only when the market intent was started.
     */
    private boolean isUserClickMarket = false;
    private boolean isUserSendReview = false;
    private boolean isUserClickLater = false;
    private boolean isUserClickClose = false;

    /**
     * Becomes true only when the nested review dialog reports that a review was sent.
     */
    private boolean isSendReview = false;

    private CustomerSupportImpl.ReviewInformation reviewInfo;
    private String reviewUrl;
    private String pinId;

    private Activity activity = null;

    public CustomerSupportAskReviewDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    public void setIsUserClickLater(boolean isUserClickLater) {
        this.isUserClickLater = isUserClickLater;
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickClose() {
        return isUserClickClose;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public void setReviewInformation(CustomerSupportImpl.ReviewInformation reviewInformation) {
        this.reviewInfo = reviewInformation;
    }

    public void setPinId(String currentUserKey) {
        this.pinId = currentUserKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A colour with zero alpha makes the window background transparent, so only the layout's
        // own views show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
        adjustLayout();
    }

    /**
     * Runs from onCreate and again on every configuration change. It re-inflates the layout and
     * re-binds all three listeners, while the click flags survive because they are fields.
     */
    private void adjustLayout() {
        Context context = activity.getApplicationContext();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_ask_review_portrait"));
        } else {
            setContentView(Utils.getResourceId(context, "layout", "nm_customersupport_ask_review_landscape"));
        }

        // dialog setting
        TextView titleTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "dialog_title"));
        titleTextView.setText(reviewInfo.title);

        TextView descriptionTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "dialog_description"));
        descriptionTextView.setText(reviewInfo.description);

        final Button marketButton = (Button) findViewById(Utils.getResourceId(context, "id", "dialog_market"));
        marketButton.setText(reviewInfo.buttonMarket);
        marketButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "User Clicked : market Button");
                if (isUserClickMarket) {
                    Log.i(TAG, "Processing now... You already touch the going to market button.");
                } else {
                    // When no activity can handle the URL, the flag stays false so the user may
                    // tap again, but the click is still logged as button 1.
                    boolean isAvailable = Utils.isAvailableIntent(context, reviewInfo.marketUrl);
                    if (isAvailable) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
                        // request code shared with CustomerSupportImpl.onActivityResult
                        activity.startActivityForResult(intent, 20140407);
                        isUserClickMarket = true;
                    } else {
                        Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
                    }
                    ZalvovanLog.clickReviewButton(1);
                }
            }
        });

        final Button opinionButton = (Button) findViewById(Utils.getResourceId(context, "id", "dialog_opinion"));
        opinionButton.setText(reviewInfo.buttonOpinion);
        opinionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "User clicked : opinion Button");
                if (isUserSendReview) {
                    Log.i(TAG, "Processing now... You already touch the sending review button.");
                } else {
                    // The nested dialog is full screen and translucent over this one, and the
                    // cookie for reviewUrl is set before the dialog is created.
                    int dialogTheme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                    final CustomerSupportImpl customerServiceImpl = CustomerSupportImpl.getInstance();
                    customerServiceImpl.setCookie(activity, reviewUrl);
                    final CustomerSupportReviewDialog reviewDialog = new CustomerSupportReviewDialog(activity, dialogTheme, reviewUrl);
                    reviewDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Log.i(TAG, "User sent review : " + reviewDialog.getIsSendReview());
                            // If a review was sent, this dialog stays open and CustomerSupportImpl
                            // gets the shared request code with RESULT_CANCELED and no data.
                            // Otherwise the review page was closed without sending, so this dialog
                            // also closes with isUserClickClose set.
                            if (reviewDialog.getIsSendReview()) {
                                isSendReview = true;
                                ZalvovanLog.showGoodReviewViewSuccess();
                                customerServiceImpl.onActivityResult(20140407, Activity.RESULT_CANCELED, null);
                            } else {
                                isUserClickClose = true;
                                dismiss();
                            }
                        }
                    });

                    // Once set, later taps on the opinion button only log, even after the nested
                    // dialog has closed.
                    isUserSendReview = true;
                    reviewDialog.show();
                    ZalvovanLog.clickReviewButton(2);
                }
            }
        });

        final Button laterButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_later"));
        // Status 0 means later has never been chosen for this pin and zone, so the first label
        // shows; 1 or 2 shows the second label.
        int reviewStatus = CustomerSupportDataManager.loadReviewStatus(activity.getApplicationContext(), this.pinId);
        if (reviewStatus == 0) {
            laterButton.setText(reviewInfo.buttonLater1);
        } else {
            laterButton.setText(reviewInfo.buttonLater2);
        }
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i(TAG, "User Clicked : later Button");
                if (activity == null) {
                    Log.e(TAG, "activity is null");
                } else {
                    int reviewStatus = CustomerSupportDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
                    // The status counts later choices up to a ceiling of 2: 0 becomes 1, 1 becomes
                    // 2, and 2 stays 2. The flag, log and dismiss below still run when activity is
                    // null.
                    if (reviewStatus < 2) {
                        reviewStatus++;
                        CustomerSupportDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewStatus);
                    }
                }

                isUserClickLater = true;
                ZalvovanLog.clickReviewButton(3);
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        adjustLayout();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Clearing activity releases the dialog's reference to it; the later listener checks for
        // null before using it.
        activity = null;
        super.dismiss();
    }
}
