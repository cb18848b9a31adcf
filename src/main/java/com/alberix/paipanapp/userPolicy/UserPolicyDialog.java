/*
 * Shows a consent dialog for the privacy policy and user agreement, and stores the acceptance in
 * shared preferences. show puts a custom layout into an AlertDialog window. It turns the two
 * bracketed titles in one line into links that call back into the UserPolicyListener, and it wires
 * the cancel and agree buttons. Only the agree button writes the flag that isAgreeUserPolicy
 * reads, so a caller can check the flag and call show only while it is still false.
 */
package com.alberix.paipanapp.userPolicy;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alberix.paipanapp.R;

import util.SharePreferenceUtils;

public class UserPolicyDialog {
    private static final String AGREE_USER_POLICY_KEY = "AGREE_USER_POLICY_KEY";
    //判断用户是否同意了隐私政策和用户协议
    public static boolean isAgreeUserPolicy(Context context){
       // The default is false, so a fresh install or cleared app data counts as not yet agreed.
       return SharePreferenceUtils.getBoolean(context, AGREE_USER_POLICY_KEY, false);
    }
    //保存用户已经同意了隐私政策和用户协议
    private static void saveAgreeUserPolicyState(Context context){
        SharePreferenceUtils.putBoolean(context, AGREE_USER_POLICY_KEY, true);
    }
    //显示隐私政策和用户协议的弹窗
    public static void show(Context context,UserPolicyListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The custom layout is set on the window only after show(), because the dialog builds its
        // own content when it is first shown and would otherwise replace it.
        alertDialog.show();
        // The back key and taps outside the dialog do nothing, so the only way out is one of the
        // two buttons.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate);
            window.setGravity(Gravity.CENTER);
            TextView tvContent = window.findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree=window.findViewById(R.id.tv_agree);
            TextView tvPrivacyContent = window.findViewById(R.id.tv_privacy_content);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            //显示用户和隐私协议的文本
            String linksText = "您可通过阅读完整的《隐私政策》和《用户协议》来了解详细信息。";
            //设置用户协议的点击事件
            int startIndex=16;
            int endIndex=22;
            builder.append(linksText);
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open while the listener handles the click.
                    listener.clickUserAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // super applies the default link color and underline; these two lines then
                    // replace the color with a fixed blue and remove the underline.
                    ds.setColor(Color.parseColor("#157efb"));
                    ds.setUnderlineText(false);
                }
            };
            // 16 to 22 (end exclusive) covers 《用户协议》 with its brackets in linksText; any edit to
            // linksText means recomputing both ranges.
            builder.setSpan(userAgreementSpan, startIndex, endIndex, 0);
            //设置隐私政策的点击事件
            ClickableSpan privacyPolicySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.clickPrivacyPolicy();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#157efb"));
                    ds.setUnderlineText(false);
                }
            };
            // The range 9 to 15 (end exclusive) covers 《隐私政策》 in linksText, including both
            // brackets.
            builder.setSpan(privacyPolicySpan, 9, 15, 0);
            //设置隐私政策的点击文本和隐私政策的点击事件
            tvPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvPrivacyContent.setText(builder, TextView.BufferType.SPANNABLE);
            //显示隐私协议的文本
            String text="  感谢您信任并使用天机的产品和服务。\n" +
                    "我们将依据《用户协议》及《隐私政策》来帮助您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的相关权利。\n" +
                    "特向您推送本提示。请您仔细阅读并充分理解相关条款。\n" +
                    "您点击“同意”，即表示您已阅读并同意更新后的用户使用协议，天机将尽全力保障您的合法权益并为您提供更优质的产品和服务。\n";
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
            // This paragraph carries no spans, so its bracketed titles are plain text, not links.
            spannableBuilder.append(text, 0, text.length());
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
            tvCancel.setOnClickListener((v) -> {
               alertDialog.cancel();//不同意用户协议和隐私协议
               listener.onReject();
            });
            tvAgree.setOnClickListener((v) -> {
                // The flag is saved before onAgree runs, so the listener already sees
                // isAgreeUserPolicy return true.
                saveAgreeUserPolicyState(context);
                alertDialog.cancel();
                listener.onAgree();
            });
        }
    }
}
