// Shared by map.html and locationsmap.html: shows what the app's "GoogleMapview" bridge returns,
// each place's name and position, then the map's centre.
function bridge(name) {
  try { return String(GoogleMapview[name]()); } catch (e) { return ''; }
}
function showPlaces(names, lats, lngs) {
  var text = '';
  for (var i = 0; i < names.length; i++) { text += names[i] + ' (' + lats[i] + ', ' + lngs[i] + ')\n'; }
  document.getElementById('map').textContent = text + 'Centre: ' + bridge('getLatitude') + ', ' + bridge('getLongitude');
}
