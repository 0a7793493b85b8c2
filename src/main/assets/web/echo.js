// 正文图片：不在省流量模式时，把 data-echo / data-original 中的地址放进 src
(function () {
    var imgs = document.getElementsByTagName('img');
    if (window.listener && listener.noWifi()) return;
    for (var i = 0; i < imgs.length; i++) {
        var src = imgs[i].getAttribute('data-echo') || imgs[i].getAttribute('data-original');
        if (src) imgs[i].src = src;
    }
})();
