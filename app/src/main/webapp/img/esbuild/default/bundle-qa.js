// The QA pages' script (AssetManager.qaBundle, reportsBundle). It is a module: the functions that the
// server-built HTML calls are put on window.

// QAShowFormDataDecor, performGraderSearch: the grading page of a call (qm_qa_load.do?QAENV_...) in a
// window of its own
function openQaWindow(url) {
    var w = window.open(url, 'qm_qa', 'width=1100,height=800,scrollbars=yes,resizable=yes');
    if (w) { w.focus(); } else { window.location.href = url; }
}
window.openPopUpQaReact = openQaWindow;
window.openPopUpQaReactGrader = openQaWindow;
