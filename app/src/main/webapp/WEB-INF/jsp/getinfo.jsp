<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.*" %><%--
  The block of QueuesForAgent (RSP: agent, queue, name, level) or PauseCodesForAgent
  (Response: agent, code, description, type) for Agent_Name, one row a line, values separated by "|".
--%><%
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LTable lt = ctx.getLt(ctx.getS("TPF_VERBO").equals("QueuesForAgent") ? "RSP" : "Response");
    for (int r = 0; r < lt.numRows(); r++) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < 4; c++) {
            sb.append(c > 0 ? "|" : "").append(lt.getS(r, c));
        }
        out.println(sb);
    }
%>
