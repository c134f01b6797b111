<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" %><%--
  The reply of a processor that a page calls in the background and that answers nothing itself
  (e.g. CleanupRealtimeContext): an empty JSON object.
--%>{}
