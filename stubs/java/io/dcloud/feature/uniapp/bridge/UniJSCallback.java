/* Stand-in of the uni-app runtime (io.dcloud), which no registry serves: a callback into the page. */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
