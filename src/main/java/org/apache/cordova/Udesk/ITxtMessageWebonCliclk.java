/*
 * Single-method callback that hands a URL string to its implementer.
 */
package org.apache.cordova.Udesk;

public interface ITxtMessageWebonCliclk {
        void txtMsgOnclick(String url);
    }
