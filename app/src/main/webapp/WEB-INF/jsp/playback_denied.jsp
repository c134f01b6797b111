<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  PlaybackStreamer streamed nothing: the recording id is unknown, expired, or was handed to
  another user or address (the audit log says which).
--%><% response.setStatus(404); %>No such recording
