// 显示地址栏中传入的参数，参数名在 #params 的 data-keys 中
var query = {};
window.location.search.substring(1).split("&").forEach(function (pair) {
    var i = pair.indexOf("=");
    if (i > 0) query[decodeURIComponent(pair.substring(0, i))] = decodeURIComponent(pair.substring(i + 1));
});
var box = document.getElementById("params");
box.getAttribute("data-keys").split(",").forEach(function (key) {
    var p = document.createElement("p");
    p.textContent = key + "：" + (query[key] || "");
    box.appendChild(p);
});
