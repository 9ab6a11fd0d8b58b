/*
 * Turns the body of an ERiC HTTP response into a value object for any request type except
 * GET_VERSIONS. fromResponse reads the ERiC XML element from the body. It treats a return code of
 * 0 as success and Base64-decodes the optional protocol and XBRL attributes and the log. The
 * decoded values go through the private constructor. The getters then hand them back to the
 * sending dialog.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.http.client.Response;
import com.calnolio.sarah.shared.web.EricRequest;

import java.io.IOException;
import java.util.Arrays;

import ln.base_data.text.VarChar;
import ln.base_util.Base64;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EricResponse {
  private final EricRequest request;
  private final boolean success;
  private final byte @Nullable [] protocol;
  private final byte @Nullable [] xbrlData;
  private final VarChar returnMessage;
  private final String validation;
  private final String log;

  /**
   * Absent optional attributes become null, except returnMessage, which becomes VarChar.NIL.
   * Absent validation also becomes null.
   */
  static EricResponse fromResponse(Response response, EricRequest request) throws Base64.Base64FormatException, IOException {
    if (request.getType() == EricRequest.Type.GET_VERSIONS) {
      throw new IllegalArgumentException("not meant to be used with GET_VERSIONS!");
    }
    LNElement ericXml = EricRequest.getEricXMLFromHTTPMessage(response.body());
    // Success depends only on this code: 0 gives true, and any other value, such as 1 or -1, gives
    // false.
    int returnCode = XMLUtil.getInteger(ericXml, "ericReturnCode");
    byte[] protocol = null;
    // protocol and xbrlData stay null when their attribute is absent. When present, the attribute
    // bytes are Base64-decoded before being stored.
    if (XMLUtil.containsAttribute(ericXml, "protocol")) {
      protocol = Base64.decode(XMLUtil.getByteArray(ericXml, "protocol"));
    }
    byte[] xbrlData = null;
    if (XMLUtil.containsAttribute(ericXml, "xbrlData")) {
      xbrlData = Base64.decode(XMLUtil.getByteArray(ericXml, "xbrlData"));
    }
    VarChar returnMessage;
    if (XMLUtil.containsAttribute(ericXml, "returnMessage")) {
      returnMessage = VarChar.valueOf(XMLUtil.getString(ericXml, "returnMessage"));
    } else {
      // Falling back to VarChar.NIL lets getReturnMessage keep its @NotNull contract when the
      // attribute is missing.
      returnMessage = VarChar.NIL;
    }
    String validation = XMLUtil.getString(ericXml, "validation", null);

    // ericLog is read without a containsAttribute check. The decoded bytes become a String using
    // the platform default charset.
    String log = new String(Base64.decode(XMLUtil.getByteArray(ericXml, "ericLog")));

    return new EricResponse(request, returnCode == 0, protocol, xbrlData, returnMessage, validation, log);
  }

  private EricResponse(EricRequest request, boolean success, byte @Nullable [] protocol, byte @Nullable [] xbrlData, @NotNull VarChar returnMessage, String validation, String log) {
    this.request = request;
    this.success = success;
    // The constructor stores copies of the arrays and keeps null as null.
    this.protocol = protocol != null ? Arrays.copyOf(protocol, protocol.length) : null;
    this.xbrlData = xbrlData != null ? Arrays.copyOf(xbrlData, xbrlData.length) : null;
    this.returnMessage = returnMessage;
    this.validation = validation;
    this.log = log;
  }

  boolean isSuccess() {
    return success;
  }

  byte @Nullable [] getProtocol() {
    return protocol;
  }

  byte @Nullable [] getXbrlData() {
    return xbrlData;
  }

  EricRequest getRequest() {
    return request;
  }

  @NotNull VarChar getReturnMessage() {
    return returnMessage;
  }

  String getValidation() {
    return validation;
  }

  String getLog() {
    return log;
  }
}
