package net.zalvovan.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kakao post story screen (started by Kakao.startPostStoryActivity with the extras "image" and "message"):
 * shows the story image and message and, when the user posts, hands the message to KakaoStory.
 * The outcome goes back through KakaoImpl.onPostStory as {"response": code}.
 */
public class ThirdPartyPostStoryActivity extends Activity {
    private static final String TAG = ThirdPartyPostStoryActivity.class.getName();

    private static final String KAKAO_STORY_PACKAGE = "com.kakao.story";

    private String message;
    private String executeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = KakaoImpl.getPostStoryMessage();
        executeUrl = KakaoImpl.getPostStoryExecuteString();
        Log.v(TAG, "message : " + message + ", executeUrl : " + executeUrl);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Bitmap image = getIntent().getParcelableExtra("image");
        if (image != null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(image);
            layout.addView(imageView);
        }

        TextView messageView = new TextView(this);
        messageView.setText(message);
        layout.addView(messageView);

        Button postButton = new Button(this);
        postButton.setText(android.R.string.ok);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        layout.addView(postButton);

        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostStory(131073, "User canceled.");
                finish();
            }
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        onPostStory(131073, "User canceled.");
        super.onBackPressed();
    }

    private void post() {
        String text = message;
        if (!TextUtils.isEmpty(executeUrl)) {
            text = text + "\n" + executeUrl;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAO_STORY_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (intent.resolveActivity(getPackageManager()) == null) {
            onPostStory(65538, "KakaoStory is not installed");
        } else {
            startActivity(intent);
            setResult(RESULT_OK);
            onPostStory(0, "Success");
        }
        finish();
    }

    private void onPostStory(int response, String responseMessage) {
        JSONObject result = new JSONObject();
        try {
            result.put("response", response);
            result.put("message", responseMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KakaoImpl.onPostStory(result);
    }
}
