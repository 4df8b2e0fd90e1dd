/*
 * Process-wide static slots; each array is null until written, and provState starts at -1.
 */
package com.talbeza.aums;

/**
 * プロビジョニング結果（AuManagementSystemImpl が書き、AumsProvider が返す）
 */
class ProvisionData {
    static byte[] subscriberId;
    static byte[] imap4RadiusPwd;
    static byte[] imap4UserId;
    static byte[] emailAddress;
    static byte[] fqdnA;
    static byte[] fqdnB;
    /** -1: 不明 */
    static int provState = -1;
}
