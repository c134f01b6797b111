/*
 * Checks how UrlExpando fills the bracketed tokens of a URL pattern with URL-encoded values from
 * the agent, queue, position, variables and features set on it. A full expansion settles every
 * token, while a partial one keeps tokens that have no value.
 */
package ch.garlevan.app.queuemetrics.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class UrlExpandoTest {

    @Test
    void fullExpansionFillsEveryToken() {
        UrlExpando ue = new UrlExpando().setUrlToExpand("u?a=[a]&q=[Q]&k=[K]&x=[x]&z=[Z]&v=[V:Cust]&f=[F:vip]&fx=[FX:vip]&g=[FX:no]&w=[V:none]")
                .setStAgent("agent/101").setStQueue("sales 1").setStQueuePosition(3)
                .setStVariables(Map.of("cust", "J%20Doe")).setStFeatures(Map.of("VIP", "gold"));
        // The expected string shows each rule at work. [x] stays as written, while [Z] becomes
        // UnknownToken. Variable and feature keys match whatever their case: Cust finds cust, and
        // vip finds VIP. FX gives 1 when the feature is present and 0 when it is not. A V token
        // with no such variable becomes empty.
        assertEquals("u?a=agent%2F101&q=sales+1&k=3&x=[x]&z=UnknownToken&v=J+Doe&f=gold&fx=1&g=0&w=",
                ue.expandUrl(false));
    }

    @Test
    void partialExpansionKeepsTokensWithoutValue() {
        UrlExpando ue = new UrlExpando().setUrlToExpand("u?a=[A]&q=[Q]&v=[V:c]&f=[FX:vip]").setStAgent("101");
        // Only the agent is set, so [A] expands. [Q], [V:c] and [FX:vip] are kept for a later
        // pass.
        assertEquals("u?a=101&q=[Q]&v=[V:c]&f=[FX:vip]", ue.expandUrl(true));
        // the values stay for the next pattern
        assertEquals("w/101", ue.setUrlToExpand("w/[a]").expandUrl(true));
    }
}
