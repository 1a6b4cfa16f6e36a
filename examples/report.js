// Sample report script: writes its lines through the "report" extension.
function numbered(nLine, sText) {
  return nLine + ". " + sText;
}
report.write(numbered(1, getString("TITLE")));
report.write(numbered(2, "Line breaks here are NLCR, " + NLCR.length + " characters."));
missingFunction();
