/* Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves: a token result. */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
