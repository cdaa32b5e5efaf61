/* Stand-in for the publisher SDK's payment order (not rebuilt here). */
package com.zalbezo.gp.model;

public class PayParam {

    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;
}
