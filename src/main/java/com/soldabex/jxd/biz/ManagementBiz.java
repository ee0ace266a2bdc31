/*
 * Static wrappers around SOAP calls to "EloanInfoService" that list, save and delete automatic
 * bidding settings. Each method builds a SoapProcessor for one operation, attaches its arguments
 * as named, typed properties, then calls request(), which reports errors by throwing BizFailure or
 * ZYException. Only the list call reads the response body. No state is kept between calls.
 */
package com.soldabex.jxd.biz;

import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.AutoBidding;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class ManagementBiz extends BaseBiz {
    /**
     * index and count go out as the integer properties firstIdx and maxCount, which page the list.
     * Gson maps the returned JSON onto AutoBiddingResult, so that class's field names must match
     * the response keys.
     */
    public static AutoBidding.AutoBiddingResult getAutoBorrowList(int index, int count) throws BizFailure, ZYException {
        SoapProcessor processor = new SoapProcessor("EloanInfoService", "getAutoBorrowList", true);
        processor.setProperty("firstIdx", index, SoapProcessor.PropertyType.TYPE_INTEGER);
        processor.setProperty("maxCount", count, SoapProcessor.PropertyType.TYPE_INTEGER);

        JsonElement response = processor.request();
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(response, AutoBidding.AutoBiddingResult.class);
    }

    /**
     * Some arguments are sent under different server names: loanSum as loanAmount and biddingType
     * as borrowType. The int flags usingFlg and awardFlg are declared as string-typed properties.
     */
    public static void autoBid(String seq, int usingFlg, String loanSum, String creditBegin, String creditEnd,
                               String periodBegin, String periodEnd, int awardFlg, String biddingType, String rateBegin, String rateEnd,
                               String retainAmount) throws BizFailure, ZYException {
        SoapProcessor processor = new SoapProcessor("EloanInfoService", "autoBorrow", true);
        processor.setProperty("seq", seq, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("usingFlg", usingFlg, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("loanAmount", loanSum, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("creditBegin", creditBegin, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("creditEnd", creditEnd, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("periodBegin", periodBegin, SoapProcessor.PropertyType.TYPE_INTEGER);
        processor.setProperty("periodEnd", periodEnd, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("awardFlg", awardFlg, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("borrowType", biddingType, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("rateBegin", rateBegin, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("rateEnd", rateEnd, SoapProcessor.PropertyType.TYPE_STRING);
        processor.setProperty("retainAmount", retainAmount, SoapProcessor.PropertyType.TYPE_STRING);

        // The response is discarded, so success simply means request() returned without throwing.
        processor.request();
    }

    /**
     * seq identifies the stored setting to remove, the same key that autoBid sends.
     */
    public static void deleteAutoBidding(String seq) throws BizFailure, ZYException {
        SoapProcessor processor = new SoapProcessor("EloanInfoService", "delAutoBorrowInfo", true);
        processor.setProperty("seq", seq, SoapProcessor.PropertyType.TYPE_STRING);

        processor.request();
    }
}
