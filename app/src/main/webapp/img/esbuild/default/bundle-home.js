// The home page's script (AssetManager.homeBundle). It is a module: it runs once the page is read.

// pages_home.jsp: the grid's "Save" sends the boxes to SaveInfoBoxData, then shows the home page again with
// them; an error of the reply is shown under the form
var grid = document.getElementById('home-grid');
if (grid) {
    grid.onsubmit = function (e) {
        e.preventDefault();
        var err = grid.querySelector('.home-error'), show = function (m) { err.textContent = m; err.hidden = false; };
        fetch('SaveInfoBoxData.do', {method: 'POST', body: new URLSearchParams({parameters: JSON.stringify({infoBoxData: grid.grid.value})})})
            .then(function (r) { return r.json(); })
            .then(function (r) { if (r.status == 'OK') { window.location.assign('TpfLoadPageHome.do'); } else { show(r.message || r.status); } })
            .catch(function (x) { show(String(x)); });
    };
}
