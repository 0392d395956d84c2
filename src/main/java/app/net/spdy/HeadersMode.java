/*
 * Names four header-frame kinds and offers a boolean test for each SPDY kind; isReplyOrHeaders is
 * true for both SPDY_REPLY and SPDY_HEADERS.
 */
package app.net.spdy;

public enum HeadersMode {
  SPDY_SYN_STREAM,
  SPDY_REPLY,
  SPDY_HEADERS,
  HTTP_20_HEADERS;

  public boolean isSpdyHeaders() {
    return this == SPDY_HEADERS;
  }

  public boolean isSpdyReply() {
    return this == SPDY_REPLY;
  }

  public boolean isReplyOrHeaders() {
    return (this == SPDY_REPLY || this == SPDY_HEADERS);
  }

  public boolean isSynStream() {
    return this == SPDY_SYN_STREAM;
  }

}
