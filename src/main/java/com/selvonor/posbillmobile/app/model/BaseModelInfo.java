/*
 * Response envelope mapped with the org.codehaus Jackson annotations. It carries an untyped Data
 * payload, a POS id, a date string, a type, a Result flag, and optional message and error blocks.
 */
package com.selvonor.posbillmobile.app.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModelInfo
{
    /**
     * Because the type is Object, Jackson fills it with generic maps, lists or scalars, and
     * callers must convert it themselves.
     */
    @JsonProperty("Data")
    Object Data;



    @JsonProperty ("PosID")
    String PosId;
    @JsonProperty ("DateString")
    String Date;
    @JsonProperty ("Type")
    String Type;
    /**
     * Result is a Boolean, so it is null when the key is absent, and getResult can then return
     * null.
     */
    @JsonProperty ("Result")
    Boolean Result;

@JsonProperty ("MessageInfo")
MessageInformation Messageinfo ;
@JsonProperty ("ErrorInfo")
ErrorInformation ErrorInfo ;

    public MessageInformation getMessageinfo() {
        return Messageinfo;
    }

    public void setMessageinfo(MessageInformation messageinfo) {
        Messageinfo = messageinfo;
    }

    public void setResult(Boolean result) {
        Result = result;
    }

    public ErrorInformation getErrorInformation() {
        return ErrorInfo;
    }

    public void setErrorInformation(ErrorInformation errorInfo) {
        ErrorInfo = errorInfo;
    }


    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }

    public String getPosId() {
        return PosId;
    }

    public void setPosId(String posId) {
        PosId = posId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public Boolean getResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

}
