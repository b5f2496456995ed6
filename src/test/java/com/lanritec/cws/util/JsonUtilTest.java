/*
 * Checks that JsonUtil turns schema objects into JSON and back. toJson output is matched against
 * literal fragments, then parsed again with fromJson. Parsing happens either without a target
 * class, so the "$type" id in the text must choose the class, or with Date.class. The three tests
 * cover type ids on polymorphic members, arrays written plain, objects of their declared class,
 * and the local hour of a Date.
 */
package com.lanritec.cws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanritec.schemas.cws.v2_0.transactions.Return;
import com.lanritec.schemas.cws.v2_0.transactions.TransactionData;
import com.lanritec.schemas.cws.v2_0.transactions.bankcard.BankcardTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.AuthorizeTransaction;
import com.lanritec.schemas.cws.v2_0.transactions.rest.CaptureSelective;
import com.lanritec.schemas.cws.v2_0.transactions.rest.ReturnById;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class JsonUtilTest {

    @Test
    public void writesTypeIdsAndReadsThemBack() {
        BankcardTransaction transaction = new BankcardTransaction();
        transaction.setTransactionData(new TransactionData());
        transaction.getTransactionData().setAmount(new BigDecimal("12.34"));
        AuthorizeTransaction request = new AuthorizeTransaction();
        request.setTransaction(transaction);

        String json = JsonUtil.toJson(request);
        // The root object's type id comes first: its simple class name, a comma, then its schema
        // namespace. fromJson(String) below is given no class, so it must rebuild an
        // AuthorizeTransaction from this text alone.
        assertTrue(json, json.startsWith("{\"$type\":\"AuthorizeTransaction, http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest\""));
        // The nested transaction carries its own type id, so reading restores BankcardTransaction
        // and not a base type. The amount 12.34 is written as a JSON number, not as a quoted
        // string.
        assertTrue(json, json.contains("\"Transaction\":{\"$type\":\"BankcardTransaction, http://schemas.lanritec.com/CWS/v2.0/Transactions/Bankcard\","
                + "\"TransactionData\":{\"Amount\":12.34}}"));

        AuthorizeTransaction read = (AuthorizeTransaction) JsonUtil.fromJson(json);
        assertEquals(BankcardTransaction.class, read.getTransaction().getClass());
        assertEquals(new BigDecimal("12.34"), read.getTransaction().getTransactionData().getAmount());
    }

    @Test
    public void writesArraysPlainAndDeclaredClassesWithoutTypeId() {
        CaptureSelective captureSelective = new CaptureSelective();
        captureSelective.setTransactionIds(new ArrayOfstring());
        captureSelective.getTransactionIds().getString().addAll(Arrays.asList("T1", "T2"));
        String json = JsonUtil.toJson(captureSelective);
        // The ArrayOfstring wrapper is flattened to a bare JSON array of its strings, and it is
        // rebuilt from that array on reading.
        assertTrue(json, json.contains("\"TransactionIds\":[\"T1\",\"T2\"]"));
        assertEquals(Arrays.asList("T1", "T2"), ((CaptureSelective) JsonUtil.fromJson(json)).getTransactionIds().getString());

        Return differenceData = new Return();
        differenceData.setTransactionId("T1");
        ReturnById returnById = new ReturnById();
        returnById.setDifferenceData(differenceData);
        json = JsonUtil.toJson(returnById);
        // DifferenceData holds a Return, the class it is declared as, so no "$type" is written.
        // Reading it still yields a plain Return.
        assertTrue(json, json.contains("\"DifferenceData\":{\"TransactionId\":\"T1\"}"));
        Return read = ((ReturnById) JsonUtil.fromJson(json)).getDifferenceData();
        assertEquals(Return.class, read.getClass());
        assertEquals("T1", read.getTransactionId());
    }

    @Test
    public void keepsTheHourOfAnAfternoonDate() {
        Calendar calendar = Calendar.getInstance();
        // This six-field set leaves MILLISECOND at the current value. The equality check below
        // therefore also needs the milliseconds to survive the round trip. Hour 15 checks that the
        // local hour is written on a 24-hour clock.
        calendar.set(2026, Calendar.DECEMBER, 12, 15, 30, 0);
        Date date = calendar.getTime();
        String json = JsonUtil.toJson(date);
        assertTrue(json, json.contains("T15:30:00"));
        assertEquals(date, JsonUtil.fromJson(json, Date.class));
    }
}
