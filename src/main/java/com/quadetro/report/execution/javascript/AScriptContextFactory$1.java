package com.quadetro.report.execution.javascript;

class AScriptContextFactory$1
{
}
