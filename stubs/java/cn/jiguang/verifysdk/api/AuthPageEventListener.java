/* Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves: events of its login page (1 shown, 2 closed, 6 login button clicked, 10 custom view clicked). */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String content);
}
