/*
 * Shows a two-button dialog that cannot be cancelled as soon as the activity is created. Either
 * button sets RESULT_OK, puts the choice in the result extra and finishes, so a caller must read
 * the extra rather than the result code.
 */
package com.lt.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the user agreement and privacy policy. It finishes with a result Intent whose boolean
 * extra "result" is the player's choice, as LTUnityPlayerActivity.onActivityResult reads it.
 */
public class LTUserAgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("用户协议与隐私政策");
        builder.setMessage("请阅读《用户协议》与《隐私政策》。同意后方可进入游戏。");
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(false);
            }
        });
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult(true);
            }
        });
        // Back presses and outside taps can't dismiss it, so the activity only ends through a
        // button.
        builder.setCancelable(false);
        builder.show();
    }

    private void finishWithResult(boolean agreed) {
        Intent data = new Intent();
        data.putExtra("result", agreed);
        // RESULT_OK goes with both choices; a refusal is told apart only by result=false.
        setResult(RESULT_OK, data);
        finish();
    }
}
