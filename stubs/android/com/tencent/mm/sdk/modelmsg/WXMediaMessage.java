// Stands in for the WeChat SDK's message: its content (text is the only kind sent) and description.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public WXTextObject mediaObject;
	public String description;
}
