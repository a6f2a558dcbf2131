javascript:(function(){var shown=document.querySelectorAll('.occupancy');for(var i=0;i<shown.length;i++){shown[i].parentNode.removeChild(shown[i]);}})()
