/*
 * Makes jsf.js apply <insert id="X"><append id="PARENT"><![CDATA[markup]]></append></insert>:
 * the markup is appended to the element PARENT. Each append becomes an insert before a marker
 * placed at the end of PARENT, so jsf.js inserts it in order (scripts included); the markers
 * are removed afterwards.
 */
(function() {
    var response = jsf.ajax.response;
    var count = 0;

    jsf.ajax.response = function(request, context) {
        var xml = request.responseXML;
        var appends = xml ? Array.prototype.slice.call(xml.getElementsByTagName('append')) : [];
        var markers = [];
        for (var i = 0; i < appends.length; i++) {
            var append = appends[i];
            var parent = document.getElementById(append.getAttribute('id'));
            if (parent && append.parentNode.nodeName === 'insert') {
                var marker = document.createElement('span');
                marker.id = 'ext-append-' + (count++);
                parent.appendChild(marker);
                markers.push(marker);
                var before = xml.createElement('before');
                before.setAttribute('id', marker.id);
                while (append.firstChild) {
                    before.appendChild(append.firstChild);
                }
                append.parentNode.replaceChild(before, append);
            }
        }
        try {
            return response(request, context);
        } finally {
            for (var j = 0; j < markers.length; j++) {
                if (markers[j].parentNode) {
                    markers[j].parentNode.removeChild(markers[j]);
                }
            }
        }
    };
})();
