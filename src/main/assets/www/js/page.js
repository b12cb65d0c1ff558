// 本地页面共用: 列出页面收到的查询参数; share() 经 SharePlugin 分享本页
function showParams() {
	var list = document.getElementById('params'), q = location.search.substring(1).split('&');
	list.innerHTML = '';
	for (var i = 0; i < q.length; i++) {
		if (!q[i]) continue;
		var kv = q[i].split('='), li = document.createElement('li');
		li.textContent = decodeURIComponent(kv[0]) + ': ' + decodeURIComponent(kv.slice(1).join('='));
		list.appendChild(li);
	}
}
// SharePlugin.execute 读取 [标题, 内容, 链接]
function share(content) {
	cordova.exec(function () {}, function () { alert('分享失败'); }, 'SharePlugin', 'share', [document.title, content, location.href]);
}
document.addEventListener('DOMContentLoaded', showParams);
