package com.alberix.paipanapp.userPolicy;

/**
 * What the user did in the policy dialog: opened one of its two links, disagreed or agreed.
 */
public interface UserPolicyListener {
    void clickUserAgreement();

    void clickPrivacyPolicy();

    void onReject();

    void onAgree();
}
