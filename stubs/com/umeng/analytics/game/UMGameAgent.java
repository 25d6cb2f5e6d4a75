/*
 * Stand-in for Umeng's game statistics (UMGameAgent), which no registry here serves: each call is
 * handed on to the real MobclickAgent as an event named after the call, with its arguments by name.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns each call's name and value pairs into an ordered map and passes it to
 * MobclickAgent.onEventObject, whereas the real UMGameAgent records these calls as game
 * statistics, not custom events.
 */
public class UMGameAgent {
    private static Context context;

    public static void init(Context context) {
        UMGameAgent.context = context.getApplicationContext();
    }

    public static void startLevel(String level) {
        send("startLevel", "level", level);
    }

    public static void finishLevel(String level) {
        send("finishLevel", "level", level);
    }

    public static void failLevel(String level) {
        send("failLevel", "level", level);
    }

    public static void setPlayerLevel(int level) {
        send("setPlayerLevel", "level", level);
    }

    public static void buy(String item, int amount, double price) {
        send("buy", "item", item, "amount", amount, "price", price);
    }

    public static void pay(double cash, double coin, int source) {
        send("pay", "cash", cash, "coin", coin, "source", source);
    }

    public static void pay(double cash, String item, int amount, double price, int source) {
        send("pay", "cash", cash, "item", item, "amount", amount, "price", price, "source", source);
    }

    public static void exchange(double cash, String currencyType, double coin, int channel, String orderId) {
        send("exchange", "cash", cash, "currencyType", currencyType, "coin", coin, "channel", channel,
                "orderId", orderId);
    }

    public static void use(String item, int amount, double price) {
        send("use", "item", item, "amount", amount, "price", price);
    }

    public static void bonus(double coin, int source) {
        send("bonus", "coin", coin, "source", source);
    }

    public static void bonus(String item, int amount, double price, int source) {
        send("bonus", "item", item, "amount", amount, "price", price, "source", source);
    }

    private static void send(String event, Object... namesAndValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        Log.i("UMGameAgent", event + " " + values);
        MobclickAgent.onEventObject(context, event, values);
    }
}
